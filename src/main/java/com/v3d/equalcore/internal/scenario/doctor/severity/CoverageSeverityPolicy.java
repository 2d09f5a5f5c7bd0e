/*
 * Scores the three no-data and no-coverage reasons as severity 2 and every other rejected reason
 * as 5, the top of the interface's range.
 */
package com.v3d.equalcore.internal.scenario.doctor.severity;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;

public class CoverageSeverityPolicy implements SeverityPolicy {

	@Override
	public int severity(@NonNull RejectedReason rejectedReason) {

		switch (rejectedReason) {
			case DATA_NOT_AVAILABLE:
			case NETWORK_NO_COVERAGE:
			case DATA_NOT_AVAILABLE_FROM_DETAILED:
				return 2;
		}

		return 5;
	}

}
