/*
 * Maps every rejected reason to severity 5: the listed reasons return 5 from the switch and any
 * other reason reaches the same value below, so this policy never varies its score.
 */
package com.v3d.equalcore.internal.scenario.doctor.severity;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;

public class ConstantSeverityPolicy implements SeverityPolicy {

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
			case DATA_NOT_AVAILABLE:
			case DATA_DISABLED_BY_DOZE_MODE:
			case DATA_NOT_AVAILABLE_FROM_DETAILED:
			case NETWORK_NO_COVERAGE:
				return 5;
		}

		// Unlisted reasons such as CANCELED or OUTSIDE_ACTIVE_PERIOD also end here with 5.
		return 5;
	}
}
