/*
 * Static helpers that report whether the system battery optimization settings screen can be opened
 * and whether this app's package is exempt, plus getInfo, which captures both in an Info snapshot.
 * Below Android 6.0 (M), which lacks these settings, the screen is reported unavailable and the
 * package is treated as exempt.
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.Initialize;
import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.mx.java.elements.primitive.Action1;

public final class SystemBatteryOptimizationUtil
{
    /**
     * Not instantiable; all members are static.
     */
    private SystemBatteryOptimizationUtil()
    {

    }

    /**
     * The context is not used. The intent opens the general list screen and carries no package
     * data.
     */
    @TargetApi(23)
    public static Intent makeSettingActivityIntent(final Context context)
    {
        return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    }

    public static boolean isSettingActivityAvailable(final Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        final PackageManager pkgMgr = context.getPackageManager();
        // True when at least one activity that accepts the default category resolves the intent;
        // some devices ship without such a screen.
        return !pkgMgr.queryIntentActivities(makeSettingActivityIntent(context),
                                             PackageManager.MATCH_DEFAULT_ONLY)
                      .isEmpty();
    }

    public static boolean isIgnoredForContextPackage(final Context context)
    {
        // Before M, there is no battery optimization to be exempt from, so true is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;

        final PowerManager powerMgr = ContextOps.getPowerManagerFrom(context);
        return powerMgr.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static Info getInfo(final Context context)
    {
        // Both values are read once when getInfo is called, and the returned Info does not update
        // afterwards.
        return Initialize.newInstanceOf(Info.class,
                                        new Action1<Info>()
                                        {
                                            @Override
                                            public void invoke(final Info i)
                                            {
                                                i.isSettingActivityAvailable = isSettingActivityAvailable(context);
                                                i.isIgnoredForContextPackage = isIgnoredForContextPackage(context);
                                            }
                                        });
    }

    /**
     * Mutable holder with public fields, rendered by toString as both named properties.
     */
    public static final class Info
    {
        public boolean isSettingActivityAvailable;
        public boolean isIgnoredForContextPackage;

        @NonNull
        @Override
        public String toString()
        {
            return new ToStringBuilder().setRepresentedClass(Info.class)
                                        .appendProperty("isSettingActivityAvailable", isSettingActivityAvailable)
                                        .appendProperty("isIgnoredForContextPackage", isIgnoredForContextPackage)
                                        .toString();
        }
    }
}
