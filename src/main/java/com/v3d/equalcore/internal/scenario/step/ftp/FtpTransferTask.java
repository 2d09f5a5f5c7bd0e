/*
 * Drives one FTP transfer on the calling thread, while a single-thread scheduler runs a timeout
 * abort and a once-a-second progress report beside it. run() calls the subclass hooks in a fixed
 * order: performCwd, performFrontTransfert, performTransfert, performPostTransfer, then
 * checkResult. closeTransfer is used on every exit and by abort(). Subclasses share
 * bytesTransferred, fileSize and buffer with this class, and the progress task reads the first two
 * to compute throughput and percentage. Any EQFtpException stops the sequence; the KPI's end id
 * and cause then depend on whether abort() was called and whether the timeout called it.
 */
package com.v3d.equalcore.internal.scenario.step.ftp;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ftp.FtpStepDetailConfig;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.kpi.base.EQFtpKpi;
import com.v3d.equalcore.internal.kpi.rawdata.EQFtpRawData;
import com.v3d.equalcore.internal.scenario.step.ftp.utils.FtpClient;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One FTP transfer of a step: connects and logs in, moves to the file's directory, opens the data
 * connection, transfers, checks the server's end reply, then fills the KPI's FTP part and reports
 * the end to the executor's handler. Progress is posted every second; the step's timeout aborts
 * the transfer.
 */
public abstract class FtpTransferTask implements Runnable {

    /**
     * Control port used when the URL gives none, since URI.getPort() returns -1 in that case.
     */
    private static final int DEFAULT_PORT = 21;

    protected final FtpStepExecutor.FtpTaskHandler handler;
    protected final EQFtpKpi stepResult;
    protected final FtpStepDetailConfig stepConfig;
    private final String host;
    private final int port;
    private final String path;

    /**
     * Chunk buffer for subclasses; in FtpUploadTask its length sets the largest single write.
     */
    protected byte[] buffer = new byte[8192];
    /**
     * -1 means the size is unknown; the progress task then reports the share of the timeout that
     * has elapsed instead of the share of bytes.
     */
    protected long fileSize = -1;
    /**
     * Written on the transfer thread and read by the progress task on the scheduler thread, hence
     * volatile.
     */
    protected volatile long bytesTransferred = 0;
    private boolean latencyEnabled;
    /**
     * Non-null once abort() has run, even with a null cause (stored as ""); run() uses this to
     * tell an abort from a plain failure.
     */
    private volatile String abortCause;
    /**
     * Set just before the timeout's abort() call, so run() sees both flags when it classifies the
     * end.
     */
    private volatile boolean timedOut;
    /**
     * Lets abort() reach the client of a running transfer; it is null before run() starts and
     * after it ends.
     */
    private FtpClient ftpClient;

    public FtpTransferTask(FtpStepExecutor.FtpTaskHandler handler, EQFtpKpi stepResult, FtpStepDetailConfig stepConfig) throws EQFunctionalException {
        this.handler = handler;
        this.stepResult = stepResult;
        this.stepConfig = stepConfig;
        try {
            URI uri = new URI(stepConfig.getUrl());
            if (uri.getHost() == null) {
                throw new EQFunctionalException(4001, "No host in FTP url " + stepConfig.getUrl());
            }
            host = uri.getHost();
            port = uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT;
            path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        } catch (URISyntaxException e) {
            throw new EQFunctionalException(4001, "Invalid FTP url " + stepConfig.getUrl());
        }
    }

    /** Moves to the file's directory; returns the name to transfer there. */
    public abstract String performCwd(FtpClient ftpClient, String filepath) throws EQFtpException;

    /** Prepares the transfer and opens the data connection. */
    public abstract void performFrontTransfert(FtpClient ftpClient, String filePath) throws EQFtpException;

    /** Transfers the data; returns the bytes transferred. */
    public abstract long performTransfert(FtpClient ftpClient) throws EQFtpException;

    public abstract void performPostTransfer(FtpClient ftpClient, String path) throws EQFtpException;

    public abstract void checkResult(FtpClient ftpClient) throws EQFtpException;

    protected abstract void closeTransfer(FtpClient ftpClient);

    public abstract void onGenerationChanged(EQNetworkDetailedGeneration generation);

    public void setLatencyEnabled(boolean latencyEnabled) {
        this.latencyEnabled = latencyEnabled;
    }

    /** Stops the transfer; it ends with the given cause. */
    public void abort(String cause) {
        // A null cause is stored as "", so abortCause is still non-null and run() still counts the
        // end as an abort.
        abortCause = cause == null ? "" : cause;
        // Reads the field once into a local, because run() clears it in its finally block,
        // possibly at the same moment on another thread.
        FtpClient client = ftpClient;
        if (client != null) {
            // Closing the data socket first and then the control connection makes any blocking I/O
            // in run() fail with an exception, which ends the transfer.
            closeTransfer(client);
            client.disconnect();
        }
    }

    @Override
    public void run() {
        long sessionStart = System.currentTimeMillis();
        // The step timeout is in seconds with a floor of one: 30 gives 30000 ms, and 0 or a
        // negative value gives 1000 ms. The same value bounds the connect and every socket read.
        int timeoutMs = Math.max(stepConfig.getTimeOut(), 1) * 1000;
        // One scheduler thread carries both the timeout task and the progress task; shutdownNow in
        // the finally block cancels them.
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(() -> {
            timedOut = true;
            abort("Timeout");
        }, timeoutMs, TimeUnit.MILLISECONDS);
        FtpClient client = new FtpClient();
        // Published before connect, so a timeout or abort during connection or login can already
        // disconnect it.
        ftpClient = client;
        // The value 1 stays only if every hook succeeds; the catch block overwrites it.
        int endId = 1;
        String cause = null;
        long transferStart = -1;
        try {
            try {
                client.connect(host, port, timeoutMs);
                // Access time runs from session start until the TCP connect and the server's
                // greeting are done, before login.
                stepResult.getFtpKpiPart().setIpServiceAccessA(System.currentTimeMillis() - sessionStart);
                client.login(stepConfig.getLogin(), stepConfig.getPassword());
            } catch (IOException e) {
                throw new EQFtpException(EQFtpException.EQExtendedCode.CONNECTION_FAILED, e);
            }
            // performCwd returns the name to transfer, which is passed to both
            // performFrontTransfert and performPostTransfer.
            String name = performCwd(client, path);
            performFrontTransfert(client, name);
            // The start notice goes out only once the data connection is open, and transferStart
            // is taken right after it.
            EQFtpRawData started = new EQFtpRawData();
            started.setTechno(stepConfig.getTechnology());
            handler.sendStarted(started);
            transferStart = System.currentTimeMillis();
            final long start = transferStart;
            // last[0] holds the time and last[1] the byte count of the previous tick, so each tick
            // reports only the change since then.
            final long[] last = {start, 0};
            scheduler.scheduleAtFixedRate(() -> {
                long now = System.currentTimeMillis();
                long bytes = bytesTransferred;
                EQFtpRawData rawData = new EQFtpRawData();
                rawData.setTechno(stepConfig.getTechnology());
                rawData.setBytesTransfered(bytes - last[1]);
                rawData.setActivityTime(now - last[0]);
                // Guards the division: a tick landing in the same millisecond as the previous one
                // adds no throughput sample. For example, 125000 bytes over 1000 ms gives 125000 *
                // 8 / 1000 = 1000 bits per millisecond.
                if (now > last[0]) {
                    stepResult.getFtpKpiPart().getPercentile().addPerc(stepConfig.getDirection(), (bytes - last[1]) * 8d / (now - last[0]));
                }
                last[0] = now;
                last[1] = bytes;
                // With a known size, 125000 of 500000 bytes gives 25. Without one, 6000 ms into a
                // 30000 ms timeout gives 20. Both are capped at 100.
                int percent = fileSize > 0 ? (int) Math.min(100, bytes * 100 / fileSize) : (int) Math.min(100, (now - start) * 100 / timeoutMs);
                handler.sendProgress(percent, 300, rawData);
            }, 1000, 1000, TimeUnit.MILLISECONDS);
            performTransfert(client);
            long transferEnd = System.currentTimeMillis();
            // Transfer time covers performTransfert only, not the end reply check that follows.
            stepResult.getFtpKpiPart().setTransferTime(transferEnd - transferStart);
            performPostTransfer(client, name);
            checkResult(client);
        } catch (EQFtpException e) {
            EQLog.w("V3D-EQ-FTP-SSM", "FTP transfer failed (" + e + ")");
            // Records a partial transfer time only when the failure came after the data phase
            // began.
            if (transferStart > 0) {
                stepResult.getFtpKpiPart().setTransferTime(System.currentTimeMillis() - transferStart);
            }
            // 4 when the timeout aborted, 5 for an abort from elsewhere, 2 for a failure without
            // any abort.
            endId = abortCause != null ? (timedOut ? 4 : 5) : 2;
            // A non-empty abort cause such as "Timeout" takes precedence; abort(null) leaves ""
            // and the exception message is used instead.
            cause = abortCause != null && !abortCause.isEmpty() ? abortCause : e.getMessage();
        } finally {
            // Cancels the timeout and progress tasks, then closes the data socket before the
            // control connection, on success and failure alike.
            scheduler.shutdownNow();
            closeTransfer(client);
            client.disconnect();
            // Cleared so that a later abort() finds no client to close.
            ftpClient = null;
        }
        // Volume is whatever the subclass counted, full or partial.
        stepResult.getFtpKpiPart().setVolume(bytesTransferred);
        stepResult.getFtpKpiPart().setSessionTime(System.currentTimeMillis() - sessionStart);
        stepResult.getFtpKpiPart().setEndId(endId);
        if (cause != null) {
            stepResult.getFtpKpiPart().setTerminaisonCode(cause);
        }
        handler.sendFinished();
    }
}
