/*
 * Pairs a non-null SignalStrength with a caller-supplied long timestamp. Equality, hash code and
 * text form all come from the wrapped SignalStrength alone, so two wrappers with different
 * timestamps still compare equal.
 */
package com.v3d.equalcore.internal.utils.telephony;

import android.telephony.SignalStrength;

import androidx.annotation.NonNull;

/**
* Wrap an android.telephony.SignalStrength object with a timestamp
* */
public class EqSignalStrength {
	/**
	 * Signal strength object 
	 */
	private SignalStrength signalStrength;
	/**
	 * Timestamp
	 */
	private long timestamp;
	

	public EqSignalStrength(long timestamp, SignalStrength signalStrength) {
		super();
		// Rejecting null here lets equals, hashCode and toString use signalStrength without null
		// checks.
		if (signalStrength == null) {
			throw new IllegalArgumentException("Can't init a EQSignalStrength with null SignalStrength object");
		}
		this.signalStrength = signalStrength;
		this.timestamp = timestamp;
	}

	public SignalStrength getSignalStrength() {
		return signalStrength;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		// Check if it's a SignalStrength object
		if (o instanceof SignalStrength){
			// A bare SignalStrength is matched too, by comparing it directly against the wrapped
			// one.
			return signalStrength.equals(o);
		}

		// Check if it's a EQSignalStrength
		if (o instanceof EqSignalStrength){
			return signalStrength.equals(((EqSignalStrength) o).getSignalStrength());
		}

		return false;
	}

	@Override
	public int hashCode() {
		return signalStrength.hashCode();
	}

	@Override
	@NonNull
	public String toString() {
		return signalStrength.toString();
	}
}
