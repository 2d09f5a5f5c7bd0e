/*
 * Represents an access point in the 5 GHz band. At construction it fills its channel set from the
 * WiFiUtils 5 GHz overlap table, but only when its own channel is in the given invalid set. It
 * compares and hashes on bandwidth, channel, frequency, BSSID prefix and SSID, leaving signal
 * level out. Unlike the 2.4 GHz class, it has no way to rebuild channels after construction.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.utils.WiFiUtils;

import java.util.List;
import java.util.Set;

public class WifiAccessPoint5GHz extends WifiAccessPoint {


    WifiAccessPoint5GHz(@NonNull WifiScanResultItem config,
                        int bandwidth,
                        int channelNumber,
                        int level,
                        int frequency,
                        @Nullable String bssid,
                        @Nullable String ssid, Set<Integer> invalidChannels
    ) {
        super(config, bandwidth, channelNumber, level, frequency, bssid, ssid, invalidChannels);
    }

    @Override
    protected void loadChannels(Set<Integer> invalidChannels) {

        // If the channel is not in invalidChannels, or channelOverlap5GHz has no entry for it, the
        // channel set stays empty.
        if (invalidChannels.contains(channelNumber)) {
            List<Integer> overlappingChannels = WiFiUtils.channelOverlap5GHz.get(channelNumber);
            if (overlappingChannels != null) {
                channels.addAll(overlappingChannels);
            }
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        final Class cls = obj.getClass();
        // Requires exactly this class, so a 2.4 GHz point with identical values is not equal.
        if (WifiAccessPoint5GHz.class != cls) return false;

        WifiAccessPoint5GHz that = (WifiAccessPoint5GHz) obj;

        // signalLevel and the last two BSSID characters are left out of the comparison, matching
        // the fields hashed below.
        if (bandwidth != that.bandwidth) return false;

        if (channelNumber != that.channelNumber) return false;
        if (frequency != that.frequency) return false;
        if (bssidPrefix != null ? !bssidPrefix.equals(that.bssidPrefix) : that.bssidPrefix != null)
            return false;
        if (ssid != null) {
            return ssid.equals(that.ssid);
        } else {
            return that.ssid == null;
        }
    }

    @Override
    public int hashCode() {
        // Mixes the equality fields with the 31 multiplier, with null strings counting as 0. This
        // keeps the hash consistent with equals.
        int result = bandwidth;
        result = 31 * result + channelNumber;

        result = 31 * result + frequency;
        result = 31 * result + (bssidPrefix != null ? bssidPrefix.hashCode() : 0);
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "WifiAccessPoint5GHz{" +
                "mBandwidth=" + bandwidth +
                ", mChannelNumber=" + channelNumber +
                ", mSignalLevel=" + signalLevel +
                ", mFrequency=" + frequency +
                ", mBSSID='" + bssid + '\'' +
                ", mSSID='" + ssid + '\'' +
                '}';
    }


}
