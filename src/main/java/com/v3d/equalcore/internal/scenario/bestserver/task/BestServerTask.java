package com.v3d.equalcore.internal.scenario.bestserver.task;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.bestserver.listener.BestServerListener;
import com.v3d.equalcore.internal.scenario.bestserver.task.callback.ProbeCallback;
import com.v3d.equalcore.internal.scenario.step.shooter.bestserver.sockets.exceptions.ServerSocketException;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * In charge of executing a best server probe task.
 *
 * A task is build with a list of server Urls and then started.
 * - Each different server url is probed with an Http GET request.
 * - The task's owner is only notified of the quickest response OR, when every probe failed, of a failure
 */
public class BestServerTask implements ProbeCallback {


    private static final BestServerListener NO_OP_LISTENER = new BestServerListener() {
        @Override
        public void onSetupDone(URL bestUrl, long setupTimeMs) {

        }

        @Override
        public void onFailure(int errorCode, String message) {

        }
    };

    @NonNull
    private BestServerListener mListener = NO_OP_LISTENER;

    @NonNull
    private ArrayList<HttpProbeTask> mTasks = new ArrayList<>();

    private ResultHandler mHandler;

    // Tell if the best task was found
    private AtomicInteger mNbErrors = new AtomicInteger();
    /**
     * Shared by success and failure. The first compareAndSet wins, so the owner gets exactly one
     * callback.
     */
    private AtomicBoolean mBestSetup = new AtomicBoolean();
    private ArrayList<Integer> socketStatuses = new ArrayList<>();

    // List of send servers
    @NonNull
    private ArrayList<Pair<URL, InetAddress>> mServerUrls = new ArrayList<>(0);

    public BestServerTask() {
        // initialise atomic values
        mNbErrors.set(0);
        mBestSetup.set(false);
    }

    /**
     * Start running the tasks.
     *
     * First task to return a valid value is used.
     */
    public void start(@NonNull  ArrayList<Pair<URL, InetAddress>> urls, @NonNull Looper looper, @NonNull BestServerListener bestServerListener) {
        // save objects
        mListener = bestServerListener;
        // Results are posted to this handler and delivered on the looper's thread, not on probe
        // threads.
        mHandler = new ResultHandler(mListener, looper);
        mServerUrls = urls;

        // create tasks
        for (Pair<URL, InetAddress> url : mServerUrls) {
            HttpProbeTask socket = new HttpProbeTask(url.second, url.first, this);
            mTasks.add(socket);
        }

        // start tasks
        for (HttpProbeTask task : mTasks) {
            new Thread(task, "THREAD_best_mscore_server_StartTask_" + System.currentTimeMillis()).start();
        }
    }

    /**
     * Picks the most specific cause across all probes: busy (2) beats HTTP failure (1), which
     * beats socket failure (3). For example, codes [3, 2, 1] report "Server is busy".
     */
    private void reportFailure(@NonNull ArrayList<Integer> errorCodes) {
        ErrorResult result;
        if (errorCodes.contains(2)) {
          // report busy server error
          result = new ErrorResult(2, "Server is busy");

        } else if (errorCodes.contains(1)) {
          // report http setup error
          result = new ErrorResult(1, "Http setup failed");

        } else {
          // report socket error
          result = new ErrorResult(3, "Socket connection failed");

        }

        // report failure
        mHandler.sendMessage(mHandler.obtainMessage(ResultHandler.FAILURE_CODE, result));
    }

    private void cancelTasks() {
        // Close all tasks
        for (HttpProbeTask task : mTasks) {
            task.cancel();
        }
    }

    // ======================== Interface ================= //

    @Override
    public void onSetupDone(@NonNull URL serverUrl, long setupTimeMs) {
        // Success
        EQLog.v("ACME-BEST-SERVER", "onSetupDone()");
        // Only the first 200 is forwarded; later ones are dropped. Other probes keep running, and
        // their outcomes no longer reach the owner. The setup time is forwarded unchanged as the
        // latency.
        if (mBestSetup.compareAndSet(false, true)) {
            mHandler.sendMessage(mHandler.obtainMessage(ResultHandler.SUCCESS_CODE, new SetupResult(serverUrl, setupTimeMs)));
        }
    }

    @Override
    public void onError(@NonNull URL url, ServerSocketException e) {
        // Counter + 1
        int nbErrors = mNbErrors.incrementAndGet();

        // log
        EQLog.v("ACME-BEST-SERVER", "onError() " + nbErrors + " , for reason : " + e.getMessage() + ", with Http Code : " + e.getHttpCode());

        socketStatuses.add(e.getSocketStatus());

        // Test if failed
        if (nbErrors >= mServerUrls.size() && mBestSetup.compareAndSet(false, true)) {
            cancelTasks(); // Before an error is issued, ensure all tasks are cancelled.
            reportFailure(socketStatuses);
        }
    }

    @VisibleForTesting
    static class SetupResult {
        final URL url;
        final long latency;

        SetupResult(URL url, long latency) {
            this.url = url;
            this.latency = latency;
        }
    }

    @VisibleForTesting
    static class ErrorResult {
        private final int code;

        @Nullable
        private final String message;

        ErrorResult(int code, @Nullable String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }


        @Nullable
        public String getMessage() {
            return message;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            ErrorResult that = (ErrorResult) o;

            if (code != that.code)
                return false;
            return message != null ? message.equals(that.message) : that.message == null;
        }

        @Override
        public int hashCode() {
            int result = code;
            result = 31 * result + (message != null ? message.hashCode() : 0);
            return result;
        }
    }

    /**
     * Passes the results to the listener on the thread of the given looper.
     */
    @VisibleForTesting
    static class ResultHandler extends WeakReferenceHandler<BestServerListener> {

        static final int SUCCESS_CODE = 10;
        static final int FAILURE_CODE = 20;

        ResultHandler(@NonNull  BestServerListener referent, @NonNull Looper looper) {
            super(referent, looper);
        }

        @Override
        protected void dispatchMessage(@NonNull BestServerListener reference, Message msg) {
            // Messages with any other what value are ignored.
            switch (msg.what) {
                case SUCCESS_CODE: {
                    // Handle success callback
                    final SetupResult result = (SetupResult) msg.obj;
                    reference.onSetupDone(result.url, result.latency);
                    break;
                }
                case FAILURE_CODE: {
                    // Handle error callback
                    final ErrorResult result = (ErrorResult) msg.obj;
                    reference.onFailure(result.getCode(), result.getMessage());
                    break;
                }
            }

        }
    }
}
