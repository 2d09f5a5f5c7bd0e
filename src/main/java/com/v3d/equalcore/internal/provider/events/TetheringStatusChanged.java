/*
 * Immutable tethering event stamped with its creation time and carrying no server id. Enabled maps
 * to int value 1 and disabled to 0, and formatString returns that digit as text.
 */
package com.v3d.equalcore.internal.provider.events;

import java.util.List;

/**
 * Tethering switched on or off event, with the tethered interfaces
 */
public class TetheringStatusChanged implements EQKpiEventInterface {

    private final boolean mEnabled;

    private final long mTimeStamp;

    public TetheringStatusChanged(boolean enabled, List<String> interfaces) {
        this.mEnabled = enabled;
        this.mTimeStamp = System.currentTimeMillis();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public int getEventId() {
        return -1;
    }

    @Override
    public int getIntValue() {
        return mEnabled ? 1 : 0;
    }

    @Override
    public long getDate() {
        return mTimeStamp;
    }

    @Override
    public String formatString() {
        return String.valueOf(getIntValue());
    }
}
