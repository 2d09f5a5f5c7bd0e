package com.v3d.equalcore.external.bootstrap;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.gateway.GLog;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.connection.ServiceConnector;
import com.v3d.equalcore.external.EQDqaIdListener;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.EQDebugManager;
import com.v3d.equalcore.external.manager.EQManagerInterface;
import com.v3d.equalcore.external.manager.EQUserPreferencesManager;
import com.v3d.equalcore.inpc.client.endpoint.CoreApiEndpoint;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Client used by the application to bind to the SDK service, read its status and send the DQA id request.
 */
public class EQualOneApiClient implements EQManagerInterface, EQConnectionCallbacks, EQDqaIdListener {

    /**
     * Appended to the app's files directory to form the log folder.
     */
    public static final String LOGS_DIR = "/logs";

    /**
     * LOG TAG name
     */
    private static final String TAG = "API-CLIENT";
    /**
     * Static, so it is shared by every client in the process. Only connectForeground and the test
     * constructor change it, and connect() always passes it to ServiceConnector.init.
     */
    private static boolean sForeground;
    @Nullable
    private static Notification sNotification;
    /**
     * Fixed job id. Scheduling cancels any pending job with this id first, so at most one retry
     * job is pending.
     */
    private static final int RETRY_JOBSCHEDULER_ID = 4567;

    @Nullable
    private final EQConnectionCallbacks mConnectionCallbacks;
    @Nullable
    private EQUserPreferencesManager mSettingsManager;
    @NonNull
    private final Context mContext;
    @Nullable
    private NotificationChannel mNotificationChannel;


    /**
     * Create notification channels if possible
     */
    private void createNotificationChannels() {
        // Channels are created only on Oreo+ and only when one was given; otherwise nothing
        // happens.
        if (isAndroidOOrHigher()) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null && mNotificationChannel != null) {
                notificationManager.createNotificationChannel(mNotificationChannel);
            }
        }
    }

    public static final class Builder {

        @Nullable
        private EQConnectionCallbacks mConnectionCallbacks;

        @Nullable
        private Notification mNotification;

        @Nullable
        private NotificationChannel mNotificationChannel;

        @NonNull
        private Context mContext;


        public Builder(@NonNull Context context) {
            mContext = context;
        }

        /**
         * Add a callback to listen Engine status
         *
         * @param callback callback object
         * @return builder instance
         */
        public Builder addCallback(@NonNull EQConnectionCallbacks callback) {
            // Replaces any earlier callback; only one callback is kept.
            mConnectionCallbacks = callback;
            return this;
        }

        /**
         * Add the notification displayed while the service runs as a foreground service
         * @param notification Notification instance
         * @return builder instance
         */
        public Builder addNotification(@Nullable Notification notification) {
            mNotification = notification;
            return this;
        }

        /**
         * Add a {@link NotificationChannel}, created on Android Oreo or higher when the client is built.
         * Make sure to also provide a notification with {@link Builder#addNotification(Notification)}.
         *
         * @param notificationChannel the object to add
         * @return builder instance
         */
        public Builder addNotificationChannel(@Nullable NotificationChannel notificationChannel) {
            mNotificationChannel = notificationChannel;
            return this;
        }

        public EQualOneApiClient build() {
            // Building already creates the channel and may set the shared notification, before any
            // connect.
            return new EQualOneApiClient(mContext, mConnectionCallbacks, mNotification, mNotificationChannel);
        }
    }

    /**
     * Run on Android O or higher
     *
     * @return boolean
     */
    private boolean isAndroidOOrHigher() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    /**
     * Check if current process is an sdk process
     *
     * @param context context object
     * @return true if it is an sdk process
     */
    public static boolean isSdkProcess(@NonNull Application context) {
        String currentProcessName = getProcessName(context, android.os.Process.myPid());

        // Matches by suffix. Example: "com.app:equalone" gives true, and "com.app" gives false. An
        // unknown name (null) gives false.
        return currentProcessName != null && (currentProcessName.endsWith(":equalone") || currentProcessName.endsWith(":equalonereport"));
    }

    /**
     * Configure logger if needed
     */
    private void prepareLogs() {
        EQLog.v(TAG, "prepareLogs()");
        // Manager 200 is cast to EQDebugManager. If it is null, the logger setup is left
        // unchanged.
        EQDebugManager debugManager = (EQDebugManager) getManager(200);
        if (null != debugManager) {
            File logFile = new File(mContext.getFilesDir() + LOGS_DIR);
            GLog.resetLoggers(logFile, 5);
            // When logging is disabled, a null file is passed instead of the folder.
            GLog.addFileLogger(debugManager.isLogEnabled() ? logFile : null, debugManager.getLogsLevel(), "ui_gateway_");
            debugManager.isLogEnabled();
        }
    }

    /**
     * Compute process name for specified process id
     *
     * @param context context to use
     * @param pid process id
     * @return process name
     */
    @Nullable
    private static String getProcessName(@NonNull Context context, int pid) {
        BufferedReader cmdLineReader = null;
        try {
            // cmdline holds NUL-separated arguments. Reading stops at the first NUL (0) or end of
            // file (-1), so "com.app:x\0arg" yields "com.app:x". An empty file returns "" without
            // trying the fallback.
            cmdLineReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            while ((c = cmdLineReader.read()) > 0) {
                processName.append((char) c);
            }

            return processName.toString();
        } catch (IOException ignored) {

        } finally {
            if (null != cmdLineReader) {
                try {
                    cmdLineReader.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Fall back on the running processes list
        try {
            // Reached only after an IOException on the cmdline file.
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (mgr != null) {
                for (ActivityManager.RunningAppProcessInfo procInfo : mgr.getRunningAppProcesses()) {
                    if (procInfo.pid == pid) {
                        return procInfo.processName;
                    }
                }
            }
        } finally {
            if (null != cmdLineReader) {
                try {
                    cmdLineReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Null when no running process has this pid.
        return null;
    }

    /**
     * Use this method to set preferences to allow Engine to collect or not data
     *
     * @param enabled <code>true</code> if you want engine to collect data
     */
    public void enable(boolean enabled) {
        // Uses the status read at call time.
        enable(enabled, getStatus());
    }

    @VisibleForTesting
    void enable(boolean enabled, int pStatus) {
        if (null == mSettingsManager) {
            // Fetched lazily and cached once non-null; while null it is fetched again on each
            // call.
            mSettingsManager = (EQUserPreferencesManager) getManager(300);
        }
        if (null != mSettingsManager) {
            mSettingsManager.setReportDataEnabled(enabled);
        }
        // Enabling while status is 2 also sends the request with auto-retry. Disabling only
        // updates the preference.
        if (enabled && pStatus == 2) {
            retryDqaIdRequest(this, true);
        }
    }

    /**
     * Use this method to know if data reporting is enabled
     *
     * @return <code>true</code> if data reporting is enabled
     */
    public boolean isEnable() {
        if (null == mSettingsManager) {
            mSettingsManager = (EQUserPreferencesManager) getManager(300);
        }
        return null != mSettingsManager && mSettingsManager.isReportDataEnabled();
    }

    /**
     * Use this method to register your app to SDK
     */
    public void connect() {
        EQLog.v("OREO", "connect()");
        // init receives the process-wide foreground flag and notification, not values from this
        // instance.
        ServiceConnector.init(mContext, sForeground, sNotification);
        ServiceConnector serviceConnector = ServiceConnector.getInstance();
        // Adds this client as a callback on the shared connector.
        serviceConnector.addCallback(this);
        serviceConnector.start();
    }

    /**
     * Use this method to register your app to SDK to allow SDK to run as foreground service.
     * <p>
     * If you wish to display a notification when Core runs, use {@link EQualOneApiClient.Builder#addNotification(Notification)}
     * to add a notification to display.
     * </p>
     */
    public void connectForeground() {
        // Set before connect(), which reads it.
        sForeground = true;
        connect();
    }

    /**
     * Called when SDK connected to the service
     */
    @Override
    public final void onConnected() {
        // Order: the user callback first, then the DQA id retry, then log setup.
        EQLog.v("OREO", "onConnected()");
        if (null != mConnectionCallbacks) {
            mConnectionCallbacks.onConnected();
        }

        // Retry the DQA id request if data collect is enabled and the engine is waiting for it (status 2)
        if (new DefaultConfig(mContext).getDataCollect() &&
                getStatus() == 2) {

            // This client is the listener, and its callbacks do nothing. Failures are retried in
            // the background.
            retryDqaIdRequest(this, true);
        }

        // Status is read again and may differ from the value checked above.
        if (getStatus() == 3) {
            prepareLogs();
        }
    }

    @Override
    public void onDqaIdAccepted() {

    }

    /**
     * Called when SDK disconnected from the service
     */
    @Override
    public final void onDisconnected(int pCode) {
        EQLog.v("OREO", "onDisconnected()");
        if (null != mConnectionCallbacks) {
            mConnectionCallbacks.onDisconnected(pCode);
        }
    }

    @Override
    public void onCouponSuccess() {
        // We do nothing!
    }

    @Override
    public void onCouponFailed(EQError error) {
        // We do nothing!
    }

    @Override
    public void onError(EQError pErrorCode) {
    }

    /**
     * Use this method to get Engine Status
     *
     * @return Engine Status
     */
    public int getStatus() {
        // An endpoint status of null maps to 0.
        return getStatusInternal(ServiceConnector.getInstance().getCoreEndpoint());
    }

    /**
     * Use this method to check if Engine are connected
     *
     * @return <code>true</code> if engine are connected
     */
    public boolean isConnected() {
        return ServiceConnector.getInstance().isConnected();
    }

    /**
     * Call this method to tell the core that the user accepts to send data
     *
     * @param pListener listener to manage success or failure
     * @param autoRetryIfFailed <code>true</code> if you want SDK to retry in background if it fails.
     */
    public void retryDqaIdRequest(@NonNull EQDqaIdListener pListener, boolean autoRetryIfFailed) {
        retryDqaIdRequest(pListener, null, autoRetryIfFailed);
    }

    /**
     * Call this method to tell the core that the user accepts to send data, including dqaid
     *
     * @param pListener listener to manage success or failure
     * @param pDqaid dqaid to send
     * @param pAutoRetry <code>true</code> if you want SDK to retry in background if it fails.
     */
    public void retryDqaIdRequest(@NonNull final EQDqaIdListener pListener, @Nullable String pDqaid, final boolean pAutoRetry) {
        ServiceConnector.getInstance().getCoreEndpoint().acceptEula(pDqaid, new EQDqaIdListener() {
            @Override
            public void onDqaIdAccepted() {
                // On acceptance the engine is started before the caller's listener is told.
                ServiceConnector.getInstance().getCoreEndpoint().start();
                pListener.onDqaIdAccepted();
            }

            @Override
            public void onError(EQError pErrorCode) {
                // Auto-retry uses a job on API 21+ and EQRetryService below that. If scheduling
                // throws IllegalStateException, it is logged and the listener still gets the
                // error.
                if (pAutoRetry) {
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            scheduleRetryJobService();
                        } else {
                            mContext.startService(new Intent(mContext, EQRetryService.class));
                        }
                    } catch (IllegalStateException pE) {
                        Log.w(TAG, "Caught exception :", pE);
                    }
                }

                pListener.onError(pErrorCode);
            }

            @Override
            public void onCouponSuccess() {
            }

            @Override
            public void onCouponFailed(EQError pError) {
            }

        });
    }

    /**
     * Start job service to retry later eula sending
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void scheduleRetryJobService() {
        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            // Cancel first so only one retry job with this id is pending.
            jobScheduler.cancel(RETRY_JOBSCHEDULER_ID);
            JobInfo.Builder builder = new JobInfo.Builder(RETRY_JOBSCHEDULER_ID, new ComponentName(mContext.getPackageName(), EQRetryJobService.class.getName()));
            // The job runs once any network is available.
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobScheduler.schedule(builder.build());
        }

    }


    /**
     * The channel is created here, at build time, before any connect.
     */
    private EQualOneApiClient(@NonNull Context pContext, @Nullable EQConnectionCallbacks pCallbacks, @Nullable Notification notification, @Nullable NotificationChannel notificationChannel) {
        mConnectionCallbacks = pCallbacks;
        mContext = pContext;
        mNotificationChannel = notificationChannel;
        if (notificationChannel != null) {
            createNotificationChannels();
        }
        setNotification(notification);
    }

    /**
     * Set notification to the singleton instance if a notification wasn't already set.
     *
     * @param notification the notification to display
     */
    private synchronized void setNotification(@Nullable Notification notification) {
        // A notification is kept only if none was set before and this one is non-null.
        if (sNotification == null && notification != null) {
            sNotification = notification;
        }
    }

    @VisibleForTesting
    EQualOneApiClient(@NonNull Context pContext, @Nullable EQConnectionCallbacks pCallbacks, @Nullable Notification notification, @Nullable NotificationChannel notificationChannel, @NonNull EQUserPreferencesManager settingsManager, boolean isForeground) {
        mConnectionCallbacks = pCallbacks;
        mContext = pContext;
        mNotificationChannel = notificationChannel;
        if (notificationChannel != null) {
            createNotificationChannels();
        }
        setNotification(notification);
        // Overwrites the process-wide foreground flag for every client.
        sForeground = isForeground;
        mSettingsManager = settingsManager;
    }

    /**
     * Read the endpoint status
     *
     * @param endpoint endpoint
     * @return status, 0 if unknown
     */
    private int getStatusInternal(@NonNull CoreApiEndpoint endpoint) {
        Integer status = endpoint.getStatus();
        // A null status is reported as 0.
        if (status == null) {
            return 0;
        }
        return status;
    }

    @Nullable
    public EQManagerInterface getManager(int pEQServiceMode) {
        return (EQManagerInterface) ServiceConnector.getInstance().getManager(pEQServiceMode);
    }
}
