package com.v3d.equalcore.internal.provider.events;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeConnectionState;

/**
 * Headset connection event. Its date is the timestamp the caller passes in, not the clock at
 * construction.
 */
public class HeadsetEventChanged implements EQKpiEventInterface {

    /**
     * Type of the headset, see {@link HandsFreeType}
     */
    private HandsFreeType mHandsFreeType;

    /**
     * Connection state, passed to the constructor as connectionType.
     */
    private HandsFreeConnectionState mConnectionState;

    /**
     * Timestamp of the event
     */
    private long mEventTimestamp;


    /**
     * Headset event builder
     * @param handsFreeType Type of the headset
     * @param connectionType Connection state of the headset
     */
    public HeadsetEventChanged(HandsFreeType handsFreeType, HandsFreeConnectionState connectionType, @Nullable BluetoothDevice remoteDevice, long eventTimestamp) {
        mHandsFreeType = handsFreeType;
        mConnectionState = connectionType;
        mEventTimestamp = eventTimestamp;
    }

	public HandsFreeConnectionState getConnectionState() {
		return mConnectionState;
	}

	@Override
	public long getDate() {
		return mEventTimestamp;
	}

	public HandsFreeType getHandsFreeType() {
		return mHandsFreeType;
	}

	/* (non-Javadoc)
	 * @see com.v3d.equalcore.internal.provider.events.EQKpiEventInterface#formatString()
	 */
	@Override
    public String formatString() {
	    // Returns null rather than throwing, so callers must handle a null string.
	    return null;
    }

	/* (non-Javadoc)
	 * @see com.v3d.equalcore.internal.provider.events.EQKpiEventInterface#getEventId()
	 */
	@Override
    public int getEventId() {
	    return -1;
    }

	/* (non-Javadoc)
	 * @see com.v3d.equalcore.internal.provider.events.EQKpiEventInterface#getIntValue()
	 */
	@Override
    public int getIntValue() {
	    // Always 0. No value is derived from the headset state.
	    return 0;
    }
}
