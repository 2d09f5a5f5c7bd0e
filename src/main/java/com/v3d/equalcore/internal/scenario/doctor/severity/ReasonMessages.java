/*
 * Turns a rule result's rejection reason into a readable English line. Where a reason has a
 * matching device state field (SIM, data, network, data-saver status, technology or detailed
 * state), that value is formatted into the text so the message shows the condition seen at
 * rejection time.
 */
package com.v3d.equalcore.internal.scenario.doctor.severity;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.connectivity.NetworkConnectivityMonitor;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

import java.util.Locale;

public class ReasonMessages {

	public String describe(@NonNull RuleResult result, @NonNull DeviceState state) {

		// Switching on an enum throws NullPointerException if getReason() returns null, so a
		// result must carry a reason.
		switch (result.getReason()) {
			case SCREEN_IS_TURNED_ON: return "User currently use this device (screen is turn on)";
			// Locale.ENGLISH keeps the formatting fixed whatever the device's default locale is.
			case NETWORK_NO_SIM_AVAILABLE: return String.format(Locale.ENGLISH, "No SIM available (%s)", state.getSimStatus());
			case NETWORK_AIRPLANE_MODE: return "Airplane enabled";
			case DATA_DISABLED_BY_USER: return "Data disabled by user";
			case ROAMING_MODE_ENABLED: return "Roaming protection is enabled";
			case WIFI_MODE_ENABLED: return "WiFi Mode is enabled";
			// The data-saver status goes through NetworkConnectivityMonitor for its text instead
			// of being printed raw.
			case DATA_DISABLED_BY_DATA_SAVER: return String.format(Locale.ENGLISH, "Active Network access restricted by data saver: %s", NetworkConnectivityMonitor.describeRestrictBackgroundStatus(state.getDataSaverStatus()));
			case DATA_DISABLED_BY_DOZE_MODE: return String.format(Locale.ENGLISH, "Active Network access is restricted: %s", state.getDetailedState());
			case DATA_NOT_AVAILABLE: return String.format(Locale.ENGLISH, "No data available (%s)", state.getDataStatus());
			case NETWORK_NO_COVERAGE: return String.format(Locale.ENGLISH, "No network available (%s)", state.getNetworkStatus());
			case FILTERS_CONDITIONS_NOT_MET: return String.format(Locale.ENGLISH, "Filters conditions not met (%s)", state.getTechnology());
			case OUTSIDE_ACTIVE_PERIOD: return "Trigger happened outside an active test period";
			case CANCELED: return "Test has been canceled";
			// The -d suffix tells this message apart from the DATA_NOT_AVAILABLE one, which shows
			// the data status rather than the detailed state.
			case DATA_NOT_AVAILABLE_FROM_DETAILED: return String.format(Locale.ENGLISH, "No data available (%s-d)", state.getDetailedState());
			case NO_EVENT_RECEIVED: return "No event received during the allotted time";
		}

		// Reached only for reasons with no case in the switch.
		return "Unknown reason";
	}

}
