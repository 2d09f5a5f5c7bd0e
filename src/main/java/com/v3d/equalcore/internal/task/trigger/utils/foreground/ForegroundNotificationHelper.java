package com.v3d.equalcore.internal.task.trigger.utils.foreground;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

/**
 * This class is used to create the notification to be shown when the service runs in the foreground.
 * In order to run in the foreground, a series of conditions must be met at the run time:
 *  <ul>
 *     <li>Background location permission NOT granted</li>
 *     <li>Location permission enabled</li>
 *     <li>Notification icon available</li>
 *     <li>Notification channel enabled (API >= 26)</li>
 *     <li>Notifications enabled (API < 26)</li>
 *  </ul>
 *
 */

public class ForegroundNotificationHelper
{
    private final String TAG = ForegroundNotificationHelper.class.getSimpleName();

    @NonNull
    private final PermissionChecker permissionChecker;

    @NonNull
    private final Context context;

    private int iconResId;
    private final int textResId;
    private Notification notification;

    /**
     * {@link ForegroundNotificationHelper} constructor
     * @param context FG service context
     */
    public ForegroundNotificationHelper(@NonNull Context context)
    {
        this(context, new PermissionChecker(context));
    }

    /**
     * @param context FG service context
     * @param permissionChecker Permission instance
     */
    @VisibleForTesting
    ForegroundNotificationHelper(@NonNull Context context, @NonNull PermissionChecker permissionChecker)
    {
        this.permissionChecker = permissionChecker;
        this.context = context;
        // Resources are looked up by name in the host app's package at run time. getIdentifier
        // returns 0 when no such resource exists, which hasIcon treats as missing.
        setIconResId(context.getResources().getIdentifier("ic_foreground_notification", "drawable", context.getPackageName()));
        textResId = context.getResources().getIdentifier("foreground_notification_text", "string", context.getPackageName());
    }

    /**
     * @return {@link Notification} and its ID to be shown, null if conditions are not met
     * @see NotificationWithId
     */
    @Nullable
    public NotificationWithId getNotificationInfo()
    {
        // Conditions are checked again on every call, because permissions and channel settings can
        // change between calls. Only the built notification is cached.
        if (!canStartForeground())
        {
            EQLog.v(TAG,"Can't setup ForegroundService");
            return null;
        }

        // The notification is built once and reused afterwards. Later changes to the app label or
        // text resource are not picked up.
        if (notification == null)
            setNotification(buildNotification());

        // Fixed notification id
        return new NotificationWithId(notification, 2341);
    }

    /**
     * Check the run time conditions are met to run in the foreground.
     * <ul>
     *     <li>Background location permission NOT granted</li>
     *     <li>Location permission enabled</li>
     *     <li>Notification icon available</li>
     *     <li>Notification channel enabled (API >= 26)</li>
     * </ul>
     */
    public boolean canStartForeground()
    {
        // Order matters here. With background location granted, this returns false before any
        // other check. The foreground path is used only when location is granted for foreground
        // use alone.
        if (hasBackgroundLocationPermission())
        {
            return false;
        }
        EQLog.v(TAG, "Background location Permission NOT granted");

        if (!hasLocationPermission())
        {
            return false;
        }
        EQLog.v(TAG, "Location Permission granted");

        if (!hasIcon())
        {
            EQLog.d(TAG, "Notification Icon is NOT available");
            return false;
        }
        EQLog.v(TAG, "Notification Icon is available");

        // On API 26+ the channel must already exist, since this class never creates it.
        return isNotificationChannelEnabled();
    }

    @NonNull
    @VisibleForTesting
    Notification buildNotification()
    {
        // This channel id must match the one checked in isNotificationChannelEnabled.
        // NotificationCompat ignores it below API 26.
        return new NotificationCompat.Builder(context, "foreground_notification_channel")
                .setSmallIcon(iconResId)
                .setContentTitle(getAppName(context))
                .setContentText(textResId != 0 ? context.getResources().getString(textResId) : null)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }

    /**
     * @return Background location state
     */
    protected boolean hasBackgroundLocationPermission()
    {
        // Before Android 10 there is no separate background permission, so this falls back to
        // hasLocationPermission. With these implementations, canStartForeground therefore returns
        // false on those versions whether location is granted or not.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) :
                hasLocationPermission();
    }

    /**
     * @return Location state
     */
    protected boolean hasLocationPermission() {
        // Either coarse or fine location is enough.
        return permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                permissionChecker.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * @return Notification state. Validates notification channel if API >= {@link Build.VERSION_CODES#O}
     */
    protected boolean isNotificationChannelEnabled()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (!TextUtils.isEmpty("foreground_notification_channel"))
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // This is null when the app has not created the channel.
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel("foreground_notification_channel");

                if (notificationChannel != null)
                {
                    EQLog.v(TAG, "Notification channel is available");
                    // A channel the user has blocked reports IMPORTANCE_NONE. Any other importance
                    // counts as enabled.
                    return notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                }
                else
                {
                    EQLog.v(TAG, "Notification channel is NOT available");
                }
            }
        }
        else
        {
            // Without channels, only the app-wide notification switch can be checked.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }

        return false;
    }

    /**
     * @return Icon state
     */
    protected boolean hasIcon()
    {
        return iconResId > 0;
    }

    /**
     * @return Application name
     */
    @VisibleForTesting
    private String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the manifest label is a literal string; that text is then held in
        // nonLocalizedLabel.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Sets the resource id of the icon to be shown
     * @param iconResId
     */
    @VisibleForTesting
    void setIconResId(int iconResId)
    {
        this.iconResId = iconResId;
    }

    /**
     * Sets the notification to be shown
     * @param notification
     */
    @VisibleForTesting
    void setNotification(@NonNull Notification notification)
    {
        this.notification = notification;
    }
}
