/*
 * Runs a started service that promotes itself to the foreground when its start intent carries a
 * Notification under EXTRA_FOREGROUND_NOTIFICATION, and otherwise keeps running as a plain
 * background service. onStartCommand makes that choice on each start, onDestroy removes the
 * foreground state with its notification, and binding is refused.
 */
package com.v3d.equalcore.external.bootstrap.foreground;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

public class EQForegroundService extends Service {

    private static final String TAG = "FOREGROUND_SERVICE";

    /**
     * Extra key to pass a notification to show it to the user
     */
    public static final String EXTRA_FOREGROUND_NOTIFICATION = "EXTRA_FOREGROUND_NOTIFICATION";

    /**
     * Identifier to use to start foreground service
     */
    public static final int NOTIFICATION_IDENTIFIER = 546897532;


    @Override
    public void onDestroy() {
        super.onDestroy();
        EQLog.d(TAG, "Remove foreground service");
        stopForeground(true);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            PermissionChecker permissionChecker = new PermissionChecker(this);

            // Start foreground service if the caller defined a notification
            EQLog.d(TAG, "Start foreground service");
            Notification notification = intent.getParcelableExtra(EXTRA_FOREGROUND_NOTIFICATION);
            // Below Android P no permission is needed; from P on, FOREGROUND_SERVICE must also be
            // granted, otherwise the service stays in the background.
            if (notification != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || permissionChecker.hasPermission(Manifest.permission.FOREGROUND_SERVICE))) {
                EQLog.d(TAG, "Start service with notification:  " + notification);
                startForeground(NOTIFICATION_IDENTIFIER, notification);
            } else {
                EQLog.v(TAG, "Start standard background Service");
            }
        }

        // A sticky restart may deliver a null intent, which the check above skips, so a restarted
        // service runs without foreground state.
        return START_STICKY;
    }
}
