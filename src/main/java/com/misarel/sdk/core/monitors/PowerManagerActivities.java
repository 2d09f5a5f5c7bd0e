/*
 * Finds the first device maker screen for background settings that this device can open, and
 * starts it. ENTRIES holds package and activity pairs that are tried in order, and the first one
 * that resolves to an installed activity wins. start throws SdkServiceNotAvailableException when
 * none resolves; otherwise it launches the screen, writes the given property value and reports
 * true to the callback. getSystemPackages separately lists system packages whose names match a
 * pattern.
 */
package com.misarel.sdk.core.monitors;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.misarel.mx.java.Logger;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.configuration.PropertyKey;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotAvailableException;

import java.util.ArrayList;
import java.util.List;

/**
 * The device maker's own screen for letting an app run in the background, where the device has
 * one.
 */
public class PowerManagerActivities {
    private static final String[][] ENTRIES = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
    };

    private Intent findCallableEntry(Context context) {
        for (String[] entry : ENTRIES) {
            Intent intent = new Intent().setComponent(new ComponentName(entry[0], entry[1]));
            // Resolving first avoids launching a component this device lacks, which would throw
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) return intent;
        }
        return null;
    }

    public boolean hasCallableEntry(Context context) {
        return findCallableEntry(context) != null;
    }

    public void start(AppCompatActivity activity, ServiceCallback<Boolean> callback, PropertyKey<Boolean> onDismissedKey, Boolean onDismissedState) throws SdkServiceNotAvailableException {
        Intent intent = findCallableEntry(activity);
        if (intent == null) {
            throw new SdkServiceNotAvailableException("This device has no power manager screen");
        }
        activity.startActivity(intent);
        // The property is written right after the launch, not when the screen is closed; both the
        // key and the value come from the caller.
        if (onDismissedKey != null) Sdk.conf().setProperty(onDismissedKey, onDismissedState);
        if (callback != null) {
            // invoke runs before onSuccess, both with true; a null callback is skipped.
            callback.invoke(true);
            callback.onSuccess(true);
        }
    }

    /**
     * Logs and returns the installed system packages whose names match the pattern.
     */
    public static List<String> getSystemPackages(String regex) {
        List<String> packages = new ArrayList<>();
        // Flag 0 asks for no extra data. String.matches needs the whole name to match: with the
        // pattern com\.example\..* the package com.example.battery is kept but com.example is not.
        for (ApplicationInfo info : Sdk.env().getContext().getPackageManager().getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && info.packageName.matches(regex)) {
                packages.add(info.packageName);
                Logger.DIRECT.i(PowerManagerActivities.class, info.packageName);
            }
        }
        return packages;
    }
}
