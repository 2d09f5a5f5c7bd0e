/*
 * Maps a service mode to a severity policy in a single switch.
 */
package com.v3d.equalcore.internal.scenario.doctor.severity;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.EQServiceMode;

/**
 * Picks the severity policy of a service mode: on-click tests report every rejection as a
 * result, event-triggered ones downgrade coverage losses, scheduled ones score by filter.
 */
public class SeverityMapper {

	@NonNull
	public SeverityPolicy forMode(@NonNull EQServiceMode mode) {
		// A new policy object is built on every call; any mode other than SLM and SSM falls to the
		// constant policy.
		switch (mode) {
			case SLM:
				return new CoverageSeverityPolicy();
			case SSM:
				return new FilterSeverityPolicy();
			default:
				return new ConstantSeverityPolicy();
		}
	}
}
