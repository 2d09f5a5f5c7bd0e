/*
 * Scores device-setting, filter and active-period rejections as 5, and every other reason,
 * including the no-data and no-coverage ones, as 1, the lowest value the interface allows.
 */
package com.v3d.equalcore.internal.scenario.doctor.severity;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;

public class FilterSeverityPolicy implements SeverityPolicy {

	@Override
	public int severity(@NonNull RejectedReason rejectedReason) {

		switch (rejectedReason) {

			case SCREEN_IS_TURNED_ON:
			case NETWORK_NO_SIM_AVAILABLE:
			case NETWORK_AIRPLANE_MODE:
			case DATA_DISABLED_BY_USER:
			case ROAMING_MODE_ENABLED:
			case WIFI_MODE_ENABLED:
			case DATA_DISABLED_BY_DATA_SAVER:
			case DATA_DISABLED_BY_DOZE_MODE:
			case FILTERS_CONDITIONS_NOT_MET:
			case OUTSIDE_ACTIVE_PERIOD:
				return 5;
		}

		// Reached for DATA_NOT_AVAILABLE, NETWORK_NO_COVERAGE, DATA_NOT_AVAILABLE_FROM_DETAILED,
		// CANCELED, NO_EVENT_RECEIVED and any other unlisted reason.
		return 1;
	}

}
