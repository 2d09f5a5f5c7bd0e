/*
 * Watches whether this app holds the usage-stats app op and reports each grant or revoke to a
 * listener. start() reads the current mode into usageGranted and then registers this object with
 * AppOpsManager. onOpChanged() re-reads the mode and calls the listener only when the stored value
 * flips. stop() unregisters and resets the stored value to false. When the system service is
 * unavailable, start() and stop() do nothing.
 */
package com.v3d.equalcore.internal.provider.impl.applications.trigger.triggers;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.v3d.equalcore.internal.provider.impl.applications.trigger.Trigger;

import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AppOpsUsageTrigger implements Trigger, AppOpsManager.OnOpChangedListener {
    public interface UsageAccessListener {
        void onUsageAccessChanged(boolean enabled);
    }

    @NonNull
    private final Context context;

    @Nullable
    private final AppOpsManager appOpsManager;

    @NonNull
    private final UsageAccessListener listener;

    @NonNull
    private final AtomicBoolean usageGranted = new AtomicBoolean(false);

    public AppOpsUsageTrigger(@NonNull final Context context,
                              @NonNull final UsageAccessListener listener) {
        this.context = context;
        this.listener = listener;
        this.appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    }

    /**
     * Access counts as granted only when the mode for this process's uid and package is
     * MODE_ALLOWED. Any other mode, or a missing AppOpsManager, yields false.
     */
    private boolean isUsageStatsGranted() {
        return appOpsManager != null && appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()
        ) == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public void start() {
        if (appOpsManager != null) {
            // The flag is seeded before watching begins, so the first callback is compared against
            // the real state. A grant that already exists is therefore not reported as a change.
            usageGranted.set(isUsageStatsGranted());
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), this);
        }
    }

    @Override
    public void stop() {
        if (appOpsManager != null) {
            appOpsManager.stopWatchingMode(this);
            usageGranted.set(false);
        }
    }

    @Override
    public void onOpChanged(String op, String packageName) {
        // The op and package arguments are not inspected; every callback re-reads the mode.
        final boolean isUsageGranted = isUsageStatsGranted();
        // compareAndSet(!x, x) succeeds only when the stored value differs from the fresh one. For
        // example, stored false and read true sets true and notifies. A repeated callback that
        // again reads true finds true stored, fails, and stays silent.
        if (usageGranted.compareAndSet(!isUsageGranted, isUsageGranted)) {
            listener.onUsageAccessChanged(isUsageGranted);
        }
    }
}
