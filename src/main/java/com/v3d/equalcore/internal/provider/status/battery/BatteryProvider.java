/*
 * Tracks the battery level, charging status and power source from the sticky
 * ACTION_BATTERY_CHANGED intent and reports transitions as KPI events. onEnable seeds the stored
 * state through initBatteryState. If the config is active, it then registers a receiver for power
 * connect and disconnect broadcasts, and the receiver re-reads the sticky intent each time. Every
 * reading, including those taken by fillBatteryKpi while enriching a battery part, goes through
 * detectChanges, which compares it with the three stored fields, dispatches level and state events
 * and sends a local broadcast. onDisable unregisters the receiver and resets the stored state to
 * unknown.
 */
package com.v3d.equalcore.internal.provider.status.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.v3d.android.library.location.client.LocationClient;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryPowerMode;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryStatus;
import com.v3d.equalcore.internal.criteria.AirplaneModeCriteria;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.events.EQBatteryLevelChanged;
import com.v3d.equalcore.internal.provider.events.EQBatteryStateChanged;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * <p>Provider used to get battery related data</p>
 * <p>This provider support the following KPI:</p>
 * <ul>
 * <li>{@link EQBatteryKpiPart}</li>
 * </ul>
 */
public class BatteryProvider extends KpiProvider<AirplaneModeCriteria> {

    private static final String TAG = "V3D-EQ-BATTERY";

    // Services
    @NonNull
    private final LocalBroadcastManager localBroadcastManager;

    //Battery
    private int batteryLevel = -1;
    /**
     * Last status accepted by checkStatusChanged; it starts and resets as UNKNOWN, so the first
     * known reading counts as a change. batteryLevel likewise keeps -1 as its unknown value, which
     * detectChanges never stores.
     */
    @Nullable
    private EQBatteryStatus batteryStatus = EQBatteryStatus.UNKNOWN;
    /**
     * Last power source accepted; checkStatusChanged clears it to UNKNOWN whenever the status
     * becomes DISCHARGING.
     */
    @Nullable
    private EQBatteryPowerMode powerMode = EQBatteryPowerMode.UNKNOWN;
    /**
     * Created by onEnable and set back to null by onDisable; it stays null when the config is
     * inactive.
     */
    @Nullable private BroadcastReceiver batteryReceiver;

    /**
     * Evaluated once at class load; a case-sensitive prefix match on the manufacturer string
     * selects the guarded query in getImportance.
     */
    private static final boolean isHuawei = (Build.MANUFACTURER.startsWith("HUAWEI"));

    /**
     * Constructor
     *
     * @param context        application context
     * @param kernelManager  kernel manager
     * @param localBroadcastManager Local broadcast manager
     */
    public BatteryProvider(@NonNull Context context, @NonNull AirplaneModeCriteria config, @NonNull KernelManager kernelManager,
                           @NonNull PermissionChecker permissionChecker, @NonNull KpiProviderService.SnapshotCallback snapshotCallback, @NonNull LocalBroadcastManager localBroadcastManager, @NonNull KpiProviderService kpiProviderService, @NonNull LocationClient client, @NonNull Looper looper) {
        // Shared services go to KpiProvider; this class keeps only the local broadcast manager for
        // its own broadcasts.
        super(context, config, kernelManager, permissionChecker, kpiProviderService, client, looper, snapshotCallback, 1);
        this.localBroadcastManager = localBroadcastManager;
    }

    /**
     * BatteryStatus
     *
     * @param status int from intent
     * @return EQBatteryStatus
     */
    @NonNull
    public static EQBatteryStatus toBatteryStatus(int status) {
        // NOT_CHARGING is reported as DISCHARGING, so a plugged-in battery that is not charging
        // looks like one on battery power; any unlisted code becomes UNKNOWN.
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return EQBatteryStatus.CHARGING;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return EQBatteryStatus.DISCHARGING;
            case BatteryManager.BATTERY_STATUS_FULL:
                return EQBatteryStatus.FULL;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                return EQBatteryStatus.UNKNOWN;
            default:
                return EQBatteryStatus.UNKNOWN;
        }
    }


    private EQBatteryPowerMode toPowerMode(int batteryPowerMode) {
        // Only AC and USB are mapped; every other plug value, including 0 when unplugged and other
        // charger kinds, becomes UNKNOWN.
        switch (batteryPowerMode) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return EQBatteryPowerMode.AC;
            case BatteryManager.BATTERY_PLUGGED_USB:
                return EQBatteryPowerMode.USB;
            default:
                return EQBatteryPowerMode.UNKNOWN;
        }
    }

    private int getBatteryLevel(@Nullable final Intent batteryIntent) {
        // -1 stands for unknown, both for a null intent and for a missing level extra, and callers
        // skip it.
        int level = -1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
        return level;
    }

    private EQBatteryPowerMode getPowerMode(@Nullable Intent batteryIntent){
        EQBatteryPowerMode powerMode = EQBatteryPowerMode.UNKNOWN;
        if (batteryIntent != null) {
            // A missing plugged extra falls back to 1, which then goes through toPowerMode like a
            // reported value.
            int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1);
            powerMode = toPowerMode(plugged);
        }
        return powerMode;
    }

    @NonNull
    private EQBatteryStatus getBatteryStatus(@Nullable final Intent batteryIntent) {
        EQBatteryStatus status = EQBatteryStatus.UNKNOWN;

        if (batteryIntent != null) {
            int batteryStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            status = toBatteryStatus(batteryStatus);
        }
        return status;
    }

    @Nullable
    private Intent queryBatteryIntent(){
        try {
            // With a null receiver nothing is registered and the current sticky battery intent is
            // returned, or null if there is none; an IllegalArgumentException is logged and
            // becomes null.
            return getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }catch(IllegalArgumentException ignored){
            EQLog.w(TAG, ignored.getMessage());
        }
        return null;
    }

    @Nullable
    private Intent getImportance() {
        // Only matching devices get the exception-guarded query; elsewhere the same call runs
        // unguarded and an exception reaches the caller.
        if (isHuawei)
                return queryBatteryIntent();

        return getAppContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Feeds the first reading through detectChanges, so after a reset the initial known values are
     * dispatched as level and state events.
     */
    private void initBatteryState() {
        final Intent batteryIntent = getImportance();
        final int level = getBatteryLevel(batteryIntent);
        final EQBatteryStatus status = getBatteryStatus(batteryIntent);
        final EQBatteryPowerMode powerMode = getPowerMode(batteryIntent);

        EQLog.d(TAG, "Init Provider with Battery Level : " + level + " Status : " + status + " PowerMode : " + powerMode);

        detectChanges(level, status, powerMode, System.currentTimeMillis());
    }

    /**
     * Decides which event, if any, a status and power pair produces, and updates batteryStatus and
     * powerMode before returning so the dispatched event carries the new values. With an unchanged
     * status, a move to a known power source gives BATTERY_POWER_MODE_CHANGE: for example,
     * CHARGING with USB stored and CHARGING with AC read. A move to an unknown source with the
     * same status returns null and keeps the stored mode.
     */
    private EQKpiEvents checkStatusChanged(EQBatteryStatus status, EQBatteryPowerMode pMode) {
        EQLog.d(TAG, "checkBatteryStatusChanged(status: " + status + ", PowerMode: " + pMode + ")");

        if (status == this.batteryStatus && pMode != this.powerMode && pMode != EQBatteryPowerMode.UNKNOWN) {
            this.powerMode = pMode;

            return EQKpiEvents.BATTERY_POWER_MODE_CHANGE;
        }
        else if (status != batteryStatus) {
            // Returning null leaves both fields untouched, so the same reading is compared against
            // the old state again next time.
            switch (status) {
                case CHARGING:
                    EQLog.d(TAG, "checkBatteryStatusChanged(CHARGING)");
                    // CHARGING without a known power source is not accepted yet.
                    if (pMode != EQBatteryPowerMode.UNKNOWN) {
                        batteryStatus = status;
                        powerMode = pMode;
                        return EQKpiEvents.BATTERY_STATE_CHANGED;
                    }
                    break;
                case DISCHARGING:
                    EQLog.d(TAG, "checkBatteryStatusChanged(DISCHARGING)");
                    powerMode = EQBatteryPowerMode.UNKNOWN;
                    batteryStatus = status;
                    return EQKpiEvents.BATTERY_STATE_CHANGED;
                case UNKNOWN:
                    EQLog.d(TAG, "checkBatteryStatusChanged(UNKNOWN)");
                    // A known power source while the status is unknown is treated as charging
                    if (pMode != EQBatteryPowerMode.UNKNOWN && batteryStatus != EQBatteryStatus.CHARGING) {
                        batteryStatus = EQBatteryStatus.CHARGING;
                        powerMode = pMode;
                        return EQKpiEvents.BATTERY_STATE_CHANGED;
                    } else {
                        // Also reached when the stored status is already CHARGING; both fields
                        // drop to UNKNOWN and a state change is still reported.
                        batteryStatus = status;
                        powerMode = EQBatteryPowerMode.UNKNOWN;
                        return EQKpiEvents.BATTERY_STATE_CHANGED;
                    }
                case FULL:
                    EQLog.d(TAG, "checkBatteryStatusChanged(FULL)");
                    // Without a known power source, FULL falls through to default and returns
                    // null.
                    if (pMode != EQBatteryPowerMode.UNKNOWN) {
                        batteryStatus = status;
                        powerMode = pMode;
                        return EQKpiEvents.BATTERY_STATE_CHANGED;
                    }
                default:
                    break;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public HashSet<EQKpiEvents> getSupportedEvents() {
        // A new set is built on each call, so callers may modify it.
        HashSet<EQKpiEvents> set = new HashSet<>(3);
        set.add(EQKpiEvents.BATTERY_LEVEL_CHANGED);
        set.add(EQKpiEvents.BATTERY_STATE_CHANGED);
        set.add(EQKpiEvents.BATTERY_POWER_MODE_CHANGE);
        return set;
    }

    @NonNull
    @Override
    public ArrayList<Class<? extends EQKpiInterface>> getDependencies() {
        ArrayList<Class<? extends EQKpiInterface>> deps = new ArrayList<>(1);
        deps.add(EQBatteryKpiPart.class);
        return deps;
    }

    @Override
    public boolean isEnabledByConfig() {
        return getConfig().isActive();
    }

    @Override
    public void onEnable() {
        // A second onEnable while running only logs, so the receiver is never registered twice.
        if (running.get()) {
            EQLog.w(TAG, "Battery service is already running");
        } else {
            // Runs even when the config is inactive, so state is seeded and events may be
            // dispatched before the enabled check; running stays false in that case.
            initBatteryState();
            if (isEnabledByConfig()) {
                EQLog.v(TAG, "Service started");
                batteryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent batteryIntent) {
                        // The received connect or disconnect intent is replaced by a fresh sticky
                        // battery query, which supplies the level, status and plug data.
                        batteryIntent = getImportance();
                        int level = getBatteryLevel(batteryIntent);
                        EQBatteryStatus status = getBatteryStatus(batteryIntent);
                        EQBatteryPowerMode pMode = getPowerMode(batteryIntent);
                        EQLog.i(TAG, "New battery information (" + level + ", " + status + ", " + pMode + ")");
                        EQLog.d(TAG, "Old battery information (" + batteryLevel + ", " + batteryStatus + ", " + powerMode + ")");
                        detectChanges(level, status, pMode, System.currentTimeMillis());
                    }
                };

                // Set up filter
                final IntentFilter filter = new IntentFilter();
                // Only power connect and disconnect wake the receiver, so level changes between
                // them are seen only when fillBatteryKpi or a later broadcast takes a reading.
                filter.addAction(Intent.ACTION_POWER_CONNECTED);
                filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                getAppContext().registerReceiver(batteryReceiver, filter);

                // Set service as "running"
                running.set(true);

            } else {
                EQLog.i(TAG, "Service disabled");
            }
        }
    }


    @Override
    public void onDisable() {
        try {
            // Throws IllegalArgumentException when the receiver is not registered, as after
            // onEnable with an inactive config; this is logged and ignored so the reset below
            // still runs.
            getAppContext().unregisterReceiver(batteryReceiver);
        } catch(IllegalArgumentException e){
            EQLog.w(TAG, "Try to unregister an no registered broadcast receiver");
        }

        // Resetting to the unknown baseline makes the next onEnable report the current values as
        // changes.
        batteryLevel = -1;
        batteryStatus = EQBatteryStatus.UNKNOWN;
        powerMode = EQBatteryPowerMode.UNKNOWN;
        batteryReceiver = null;

        running.set(false);
    }

    /**
     * Compares one reading with the stored state and dispatches what changed. Example: with 50,
     * DISCHARGING, UNKNOWN stored, a reading of 51, CHARGING, USB stores level 51.
     * checkStatusChanged then stores CHARGING and USB and returns BATTERY_STATE_CHANGED. The level
     * event goes out first, then the state event, then one local broadcast with 51 and CHARGING.
     */
    private void detectChanges(int level, EQBatteryStatus status, EQBatteryPowerMode powerMode, long timestamp) {

        EQLog.d(TAG, "detectChanges(level: " + level + ", status: " + status + ", PowerMode: " + powerMode + ")");
        EQLog.d(TAG, "detectChanges(mLevel: " + this.batteryLevel + ", mStatus: " + this.batteryStatus + ", mPowerMode: " + this.powerMode + ")");

        boolean levelChanged = false;

        // A -1 reading never overwrites a known level and never raises a level event.
        if (level != -1 && this.batteryLevel != level) {
            this.batteryLevel = level;
            levelChanged = true;
        }

        EQKpiEvents evt = null;
        // Only look for a state change when the known status or power mode differs
        if ((this.batteryStatus != null && this.batteryStatus != status) ||
                (this.powerMode != null && this.powerMode != powerMode)) {
            evt = checkStatusChanged(status, powerMode);
            EQLog.d(TAG, "detectChanges after checkBatteryStatusChanged(mLevel: " + this.batteryLevel + ", mStatus: " + this.batteryStatus + ", mPowerMode: " + this.powerMode + ")");
        }

        // Both events carry the reading's timestamp and are dispatched without a snapshot.
        if (levelChanged) {
            dispatchEventWithoutSnapshot(EQKpiEvents.BATTERY_LEVEL_CHANGED, new EQBatteryLevelChanged(this.batteryLevel), timestamp);
        }

        if (evt != null) {
            dispatchEventWithoutSnapshot(evt, new EQBatteryStateChanged(this.batteryStatus, this.powerMode), timestamp);
        }

        // One local broadcast covers level and state changes alike; the power mode is not put into
        // it.
        if (evt != null || levelChanged) {
            Intent intent = new Intent("com.v3d.equalcore.BATTERY_CHANGE_LEVEL_INTERNAL_BROADCAST");
            intent.putExtra("com.v3d.equalcore.EXTRA_lEVEL", this.batteryLevel);
            intent.putExtra("com.v3d.equalcore.EXTRA_STATE", this.batteryStatus);
            this.localBroadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public boolean isReleasable(EQKpiInterface kpi) {
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    public boolean isSupported(EQKpiInterface kpi) {
        throw new java.lang.UnsupportedOperationException();
    }

    @Override
    @NonNull
    public EQKpiInterface enrichKpi(@NonNull EQKpiInterface className) {
        // Only battery parts are handled; any other KPI type throws UnsupportedOperationException.
        if (className instanceof EQBatteryKpiPart) {
            return fillBatteryKpi((EQBatteryKpiPart) className);
        }
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * Fills only the values known from a fresh reading and leaves the part's other fields as they
     * were. It then passes the same reading to detectChanges, so enrichment can also update stored
     * state and dispatch events.
     */
    private EQBatteryKpiPart fillBatteryKpi(EQBatteryKpiPart kpi) {
        EQBatteryStatus status;
        EQBatteryPowerMode pMode;
        int level;

        // Get current info with battery intent
        Intent batteryIntent = getImportance();
        level = getBatteryLevel(batteryIntent);
        if (level != -1) {
            kpi.setBatteryLevel(level);
        }
        status = getBatteryStatus(batteryIntent);
        if (status != EQBatteryStatus.UNKNOWN) {
            kpi.setBatteryLevelStatus(status);
        }
        pMode = getPowerMode(batteryIntent);
        if (pMode != EQBatteryPowerMode.UNKNOWN) {
            kpi.setBatteryPowerMode(pMode);
        }

        EQLog.v(TAG, "fillKpi(level:" + level + " , status:" + status + " , power mode:" + pMode + ")");

        detectChanges(level, status, pMode, System.currentTimeMillis());

        return kpi;
    }
}
