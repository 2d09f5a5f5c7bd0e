package com.v3d.equalcore.external.bootstrap;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.dynatrace.android.callback.Callback;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.EQManagerInterface;

/**
 * Implement this class in your custom application and declare it in Android Manifest file.
 * It binds the application to the SDK core on launch.
 */
public abstract class EQApplication extends Application implements EQConnectionCallbacks, EQManagerInterface {

    /**
     * Stays null in the SDK process or when binding is not allowed. Otherwise it is set once in
     * onCreate.
     */
    @Nullable
    protected EQualOneApiClient mCoreClient;

    /**
     * Run on Android O or higher
     *
     * @return boolean
     */
    private boolean isAndroidOOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * @return Core's client or null if not available
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public EQualOneApiClient getCoreClient() {
        return mCoreClient;
    }

    /**
     * Override this is you need to add actions on application launch <br/>
     * <b>Call super method before your other operations !</b>
     * See {@link EQApplication#onConnected()} and {@link EQApplication#onDisconnected(int)} if you want to know when core binds <br/>
     * You can override {@link EQApplication#displayForegroundNotificationBelowOreoVersion} if you want to display a notification on versions lower than Android O. <br/>
     * <br/>
     * You can override {@link EQApplication#isAllowedToBindToEQualOne} if you want to disable the binding to EQualOne.
     */
    @CallSuper
    @Override
    public void onCreate() {
        Callback.onCreate(this);
        super.onCreate();

        // we don't want to connect the client if we're currently running in sdk process
        if (EQualOneApiClient.isSdkProcess(this)) {
            // Returning early leaves mCoreClient null, so getCoreClient() returns null in the
            // SDK's own process.
            return;
        }

        if (isAllowedToBindToEQualOne()) {
            // Both providers are called even when only the notification ends up used.
            Notification notification = provideNotification();
            NotificationChannel notificationChannel = provideNotificationChannel();

            EQualOneApiClient.Builder vBuilder = new EQualOneApiClient.Builder(this).addCallback(this);

            // Foreground mode needs a notification, plus a channel on Android Oreo or higher
            // unless foreground display below Oreo is requested
            if ((notification != null && notificationChannel != null && isAndroidOOrHigher()) || (notification != null && displayForegroundNotificationBelowOreoVersion())) {
                // On the below-Oreo path the channel may be null. The client only creates a
                // channel when one is given.
                mCoreClient = vBuilder.addNotificationChannel(notificationChannel)
                        .addNotification(notification)
                        .build();
                EQLog.v("OREO", "connectForeground");

                // connectForeground sets a process-wide flag, so later connect() calls from any
                // client in this process also run in foreground mode.
                mCoreClient.connectForeground();
            } else {
                // Background mode applies with no notification, or with a notification but no
                // channel on Oreo+ and the below-Oreo option off. Example: Oreo, notification
                // given, null channel, default false gives a plain connect.
                mCoreClient = vBuilder.build();
                EQLog.v("OREO", "connect");
                mCoreClient.connect();
            }
        }
    }

    /**
     * Override this to return a Notification to be displayed when the core runs as a foreground service.
     *
     * @return the notification to display when the core runs as a foreground service, <code>null</code> by default
     */
    @Nullable
    protected Notification provideNotification() {
        return null;
    }

    /**
     * Override this to return a {@link NotificationChannel} to make
     * the core run as a foreground service on Android Oreo or higher,
     * together with a notification from {@link EQApplication#provideNotification()}.
     *
     * @return the notification channel to use when the core runs as a foreground service, <code>null</code> by default
     */
    @Nullable
    @TargetApi(Build.VERSION_CODES.O)
    protected NotificationChannel provideNotificationChannel() {
        return null;
    }

    /**
     * Override this method to return <code>true</code>
     * if you want the core to run as a foreground service without a notification channel,
     * e.g. on Android versions below Oreo.
     * It requires to provide a notification with {@link EQApplication#provideNotification()}.
     *
     * @return <code>false</code> by default.
     */
    protected boolean displayForegroundNotificationBelowOreoVersion() {
        return false;
    }

    /**
     * Allows you to disable the binding to EQualOne.
     * If returns <code>false</code>, no client is created and {@link #getCoreClient()} returns <code>null</code>
     *
     * @return <code>true</code> by default
     */
    public boolean isAllowedToBindToEQualOne() {
        return true;
    }

    @CallSuper
    @Override
    public void onConnected() {
        // Override me if needed
    }

    @CallSuper
    @Override
    public void onDisconnected(int pCode) {
        // Override me if needed
    }
}
