/*
 * Measures how long a TCP connection to the host and port of the configured URL takes, and records
 * the outcome in the step's EQPingKpiPart. run arms a Timer that calls abortSession(1) after the
 * configured timeout, performs the connect, cancels the timer, then asks the PauseHandler to
 * pause. abortSession may run on the timer thread or be called by the executor; it sets a flag and
 * closes the shared socket so a blocked connect returns. runPingTest reads those flags after
 * connect to set the end id: 1 if connect succeeds, 2 on an IOException, 4 on timeout, 5 on abort,
 * each later check overriding the earlier one.
 */
package com.v3d.equalcore.internal.scenario.ping;

import android.os.SystemClock;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.step.PingStepConfig;
import com.v3d.equalcore.internal.kpi.base.EQPingKpi;
import com.v3d.equalcore.internal.kpi.part.EQPingKpiPart;
import com.v3d.equalcore.internal.scenario.probe.PauseHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PingThread extends Thread {
    
    private static final String TAG = "V3D-EQ-PING-SSM";

    private PauseHandler executor;

    private Socket socket;

    /**
     * Written by abortSession and read by runPingTest once connect has returned.
     */
    private boolean aborted = false;
    private boolean timedOut = false;

    private String abortReason;
    
    private PingStepConfig config;

    private Timer timeoutTimer;

    private EQPingKpiPart pingKpiPart;

    public PingThread(PauseHandler executor, EQPingKpi pingKpi, PingStepConfig config) {
        this.pingKpiPart = pingKpi.getPingKpiPart();
        this.executor = executor;
        this.config = config;
    }

    /**
     * Method executed at the end of the test
     */
    private void onTestFinished() {
        EQLog.v(TAG, "Test is finished");
        executor.requestPause();
    }

    /**
     * Create a socket and connect according to the configuration
     * @throws IOException if the socket connection has failed
     */
    private void connect() throws IOException {
        try {
            // A malformed URL throws MalformedURLException here, which runPingTest records as end
            // id 2.
            URL u = new URL(config.getUrl());
            String host = u.getHost();
            int port = u.getPort();
            if (port == -1) {
                port = u.getDefaultPort();
            }        

            // The name lookup happens before the clock is read, so the recorded ping time covers
            // only the TCP connect.
            InetAddress inet = InetAddress.getByName(host);
            pingKpiPart.setIpAdress(inet.getHostAddress());
            pingKpiPart.setPort(port);
            
            InetSocketAddress sock = new InetSocketAddress(inet, port);
            socket = new Socket();
    
            // elapsedRealtime is monotonic, so a wall clock change cannot skew the result; before
            // 1000 and after 1250 record 250 ms.
            long before = SystemClock.elapsedRealtime();
            // The configured timeout is in seconds, so 5 becomes 5000 ms; a timeout of 0 makes
            // Socket.connect wait without limit.
            socket.connect(sock, config.getTimeout() * 1000);
            long after = SystemClock.elapsedRealtime();
            pingKpiPart.setPingTime(after - before);
        } catch (SecurityException e) {
            // Wrapped so runPingTest's IOException branch records it as a failure.
            throw new IOException(e);
        } finally {
            // Only the connect time is measured, so the socket is closed right after connect,
            // whether it succeeded or failed.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                EQLog.w(TAG, e, "Exception throw when close the socket buffer");
            }
        }
    }

    /**
     * Run the test according to the configuration
     */
    private void runPingTest() {
        EQLog.v(TAG, "Start the test");

        pingKpiPart.setUrl(config.getUrl());
        pingKpiPart.setTimeout(config.getTimeout());
        // End id 1 is the value kept when connect succeeds and neither the timeout nor an abort
        // occurred.
        pingKpiPart.setEndId(1);
        
        try {
            connect();
        } catch (MalformedURLException exc) {
            EQLog.w(TAG, exc, "EQError during the ping process (MalformedURL)");
            // The exception message becomes the termination code.
            pingKpiPart.setTerminaisonCode(exc.getMessage());
            pingKpiPart.setEndId(2);
        } catch (IOException exc) {
            EQLog.w(TAG, exc, "EQError during the ping process (IOException)");
            pingKpiPart.setTerminaisonCode(exc.getMessage());
            pingKpiPart.setEndId(2);
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                EQLog.w(TAG, e, "Exception throw when close the socket buffer");
            }
        }
        
        // Stays null when connect never completed, for example when it threw.
        Long pingTime = pingKpiPart.getPingTime();
        long timeout = config.getTimeout() * 1000L;
        // With a 5 s timeout the limit is 5000 ms: if the timer fired, or connect took 5000 ms or
        // more, the ping time is clamped to 5000, end id 4 is set and the termination code is
        // emptied.
        if (timedOut || (pingTime != null && pingTime >= timeout)) {
            pingKpiPart.setPingTime(timeout);
            pingKpiPart.setEndId(4);
            pingKpiPart.setTerminaisonCode("");
        }

        // Checked last, so an abort overrides both a failure and a timeout.
        if (aborted) {
            pingKpiPart.setEndId(5);
            pingKpiPart.setTerminaisonCode(String.valueOf(abortReason));
        }

    }

    private void stopTimeoutTimer() {
        EQLog.v(TAG, "Stop timeout timer");
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }
    @Override
    public void run() {
        // Armed before the connect so that the timer can close the socket while connect is
        // blocked.
        startTimeoutTimer(this.config.getTimeout());
        runPingTest();
        stopTimeoutTimer();
        // Called only after the timer is cancelled, so a late timer cannot change the part once
        // the pause is requested.
        onTestFinished();
    }


    /**
     * Code 1 comes from the timer and marks a timeout; any other code marks an abort. The reason
     * is stored in both cases.
     */
    public void abortSession(int code, String reason) {
        EQLog.v(TAG, "abort session ("+reason+")");
        abortReason = reason;
        if (code == 1) {
            timedOut = true;
        } else {
            aborted = true;
            abortReason = reason;
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException exc) {
            EQLog.w(TAG, exc, "Exception throw when close the socket buffer");
        }
    }

    private void startTimeoutTimer(int timeout) {
       EQLog.v(TAG, "Start timeout timer");
        if(timeoutTimer!= null){
            timeoutTimer.cancel();
        }
        
        // Timer runs its task on a background thread of its own; the current time in the name
        // keeps names distinct between runs.
        timeoutTimer = new Timer("TIMER_PingTask_StartTimeout_"+System.currentTimeMillis());
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
               EQLog.v(TAG, "Time's up!");
                // A timeout carries an empty reason, matching the empty termination code
                // runPingTest sets for end id 4.
                abortSession(1, "");
            }
        }, timeout*1000L);
    }
}
