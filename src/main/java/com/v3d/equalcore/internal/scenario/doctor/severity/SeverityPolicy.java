/*
 * Contract that turns a rejected reason into a severity score; the chosen implementation decides
 * the weighting.
 */
package com.v3d.equalcore.internal.scenario.doctor.severity;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;

public interface SeverityPolicy {

	/**
	 *
	 * @return a number between 1 and 5
	 */
	int severity(@NonNull RejectedReason rejectedReason);

}
