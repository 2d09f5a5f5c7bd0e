package com.v3d.equalcore.internal.provider.events;

/**
 * RSSI Changed event
 *
 */
public class EQWiFiRssiChanged implements EQKpiEventInterface {

	/**
	 * Event time stamp
	 */
    private long mTimeStamp;
	
    /**
     * RSSI Changed event builder
     * @param rssi Wifi Rssi value
     */
	public EQWiFiRssiChanged(int rssi) {
		// The event is dated when it is built, using the system wall clock.
		this.mTimeStamp = System.currentTimeMillis();
	}

	@Override
	public String formatString() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getEventId() {
		// Same identifier for every instance of this event.
		return -1;
	}

	@Override
	public long getDate() {
		return mTimeStamp;
	}

	@Override
	public int getIntValue() {
		throw new UnsupportedOperationException();
	}
}
