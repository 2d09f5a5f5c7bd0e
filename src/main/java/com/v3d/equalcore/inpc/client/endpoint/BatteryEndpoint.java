/*
 * Serves battery level and battery level loss queries for a given date from a battery database
 * opened on "devicebattery". Each query is wrapped in the inherited execute call under the
 * "BATTERY_MANAGER" tag, with its own operation name. Both methods may return null.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.cube.EQBatteryLevels;
import com.v3d.equalcore.external.manager.result.data.cube.EQLostBatteryLevels;
import com.v3d.equalcore.internal.cube.ui.battery.BatteryDatabase;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Client endpoint for battery level queries.
 */
public class BatteryEndpoint extends RetryingCallExecutor {

    @NonNull
    private final BatteryDatabase batteryCube;

    public BatteryEndpoint(@NonNull Context context, @NonNull SessionFactory sessionFactory,@NonNull ClientRegistry clientRegistry) {
        super(context, sessionFactory,clientRegistry);
        // The database is created once per endpoint, and both queries read from it.
        batteryCube = new BatteryDatabase(context, "devicebattery");
    }

    @Nullable
    public EQBatteryLevels getBatteryLevels(@NonNull final Date date) {
        // The date is captured by the anonymous Callable and read only when execute invokes
        // call().
        return execute("BATTERY_MANAGER","BATTERY_LEVELS",
			new Callable<EQBatteryLevels>() {
				@Override
				public EQBatteryLevels call() {
					return batteryCube.getBatteryLevels(date);
                }
            });
    }

    @Nullable
    public EQLostBatteryLevels getLostBatteryLevels(@NonNull final Date date) {
        // This uses the same manager tag as getBatteryLevels but a distinct operation name, so the
        // two queries can be told apart.
        return execute("BATTERY_MANAGER","BATTERY_LEVELS_LOST",
            new Callable<EQLostBatteryLevels>() {
				@Override
				public EQLostBatteryLevels call() {
					return batteryCube.getBatteryLevelLosses(date);
				}
		});
    }
}
