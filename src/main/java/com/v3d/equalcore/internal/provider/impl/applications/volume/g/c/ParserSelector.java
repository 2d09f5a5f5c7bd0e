/*
 * Decides whether app data-volume snapshots can be parsed on this device and builds the matching
 * parser. selectParsingMethod returns 3 only on Android M or later when the usage-stats app op is
 * allowed for this app, and -1 otherwise. createParser calls it and, on 3, wraps the system
 * NetworkStatsManager and the resolver made in the constructor into a DatabaseSummaryParser.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.g.c;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.parser.database.DatabaseSummaryParser;

public class ParserSelector {


    @NonNull
    private final Context context;

    @NonNull
    private final SimSubscriptionResolver appUsageSource;

    public ParserSelector(@NonNull Context context) {
        this.context = context;
        this.appUsageSource = new SimSubscriptionResolver(context);
    }

    /**
     * Returns true only when the platform reports MODE_ALLOWED for reading usage stats for this
     * app's own uid and package. Any other mode, a missing AppOpsManager or an API level below
     * Lollipop yields false.
     */
    private boolean hasUsageStatsAccess() {
        boolean hasUsageStatsAccess = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOpsManager != null && appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                hasUsageStatsAccess = true;
            }
        }
        return hasUsageStatsAccess;
    }

    /**
     * Returns null when no method is available or the network stats service is absent, so callers
     * must check. The M-only service is reached only after selectParsingMethod has confirmed API M
     * or later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    public SnapshotParser createParser() {
        SnapshotParser parser = null;

        int parsingMethod = selectParsingMethod();
        // 3 selects the database summary parser
        if (parsingMethod == 3) {
            NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
            if (networkStatsManager != null) {
                parser = new DatabaseSummaryParser(networkStatsManager, appUsageSource);
            }
        }

        return parser;
    }

    public int selectParsingMethod() {
        // -1 means no parsing method is available
        int parsingMethod = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasUsageStatsAccess()) {
                parsingMethod = 3;
            }
        }

        return parsingMethod;
    }
}
