/*
 * Mutable holder for an integer threshold, 15 by default, which BatteryProtectionProvider uses as
 * the restart delay in seconds.
 */
package com.v3d.equalcore.internal.guard.rules;

public class BatteryThreshold
{
	private int threshold;

	public BatteryThreshold() {
		this(15);
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	private BatteryThreshold(int threshold) {
		this.threshold = threshold;
	}

	public int getThreshold() {
		return threshold;
	}
}
