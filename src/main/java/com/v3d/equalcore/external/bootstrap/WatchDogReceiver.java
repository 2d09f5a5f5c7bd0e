/*
 * On each broadcast it receives, this receiver builds a PermissionChecker and has a TaskManager
 * commit missing jobs. Its log message ties this to waking the application after a device reboot.
 */
package com.v3d.equalcore.external.bootstrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.v3d.equalcore.internal.task.TaskManager;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

public class WatchDogReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.v("WATCHDOG", "Wakeup application after reboot device.");
        PermissionChecker checker = new PermissionChecker(context);
        new TaskManager(context, checker).commitMissingJobs();
    }
}
