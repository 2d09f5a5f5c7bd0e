/*
 * Reads battery level results for an alert from a local battery alert database, running the query
 * through the inherited execute method under the "ALERTING_BATTERY_MANAGER" and "BATTERY_LEVELS"
 * tags. The database object is created once in the constructor and reused by every call.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.alerting.alert.EQAlert;
import com.v3d.equalcore.external.manager.alerting.data.EQBatteryLevelsAlerting;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.battery.BatteryAlertDatabase;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.concurrent.Callable;

/**
 * Part of the public API in charge of retrieving information about battery usage
 * and results of alerts issued from the alerting module.
 *
 * @see RetryingCallExecutor
 */
public class BatteryLevelsEndpoint extends RetryingCallExecutor {

    @NonNull private final BatteryAlertDatabase batteryStore;

    public BatteryLevelsEndpoint(@NonNull Context context,
                                 @NonNull SessionFactory sessionFactory,
                                 @NonNull ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
        // Each endpoint instance builds its own BatteryAlertDatabase on the "AlertBattery" name,
        // so two endpoints hold two separate database objects.
        this.batteryStore = new BatteryAlertDatabase(context, "AlertBattery");
    }

    /**
     * @see BatteryAlertDatabase
     */
    @NonNull
    public EQBatteryLevelsAlerting getBatteryLevels(@NonNull final EQAlert alert) {
        return execute(
            "ALERTING_BATTERY_MANAGER",
            "BATTERY_LEVELS",
            new Callable<EQBatteryLevelsAlerting>() {
                public EQBatteryLevelsAlerting call() {
                    // The query goes straight to the local database object, not through a binder.
                    // The cast throws ClassCastException when execute runs the callable if the
                    // given EQAlert is not an AbstractAlert.
                    return batteryStore.getBatteryLevels((AbstractAlert)alert);
                }
            }
        );
    }
}
