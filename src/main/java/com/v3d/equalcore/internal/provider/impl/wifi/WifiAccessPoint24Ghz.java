/*
 * Represents an access point in the 2.4 GHz band. It fills its channel set from the WiFiUtils 2.4
 * GHz overlap table, but only when its own channel is listed as invalid. reloadChannels can later
 * rebuild that set from an overlap map that depends on which channel keys a caller's map holds.
 * Equality and hashing ignore signal level and the last two BSSID characters.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.utils.WiFiUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class WifiAccessPoint24Ghz extends WifiAccessPoint {


    WifiAccessPoint24Ghz(@NonNull WifiScanResultItem config, int bandwidth, int channelNumber, int level, int frequency, @Nullable String bssid, @Nullable String ssid, Set<Integer> invalidChannels) {
        super(config, bandwidth, channelNumber, level, frequency, bssid, ssid, invalidChannels);
    }

    @Override
    protected void loadChannels(Set<Integer> invalidChannels) {
        // The set stays empty unless this channel is in invalidChannels. For example, if channel 6
        // is invalid, the set gets whatever list channelOverlap24GHz maps 6 to. A channel with no
        // entry in the table adds nothing.
        if (invalidChannels.contains(channelNumber)) {
            List<Integer> overlappingChannels = WiFiUtils.channelOverlap24GHz.get(channelNumber);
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
        // Exact class match, so a subclass instance or a 5 GHz point is never equal to this one.
        if (WifiAccessPoint24Ghz.class != cls) return false;

        WifiAccessPoint24Ghz that = (WifiAccessPoint24Ghz) obj;

        // signalLevel is not compared, so two scans of the same point at different strengths are
        // equal. BSSIDs that differ only in their last two characters also compare equal.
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
        // Uses the same fields as equals, with null strings hashing to 0, so equal objects get
        // equal hashes.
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
        return "WifiAccessPoint24Ghz{" +
                "mBandwidth=" + bandwidth +
                ", mChannelNumber=" + channelNumber +
                ", mSignalLevel=" + signalLevel +
                ", mFrequency=" + frequency +
                ", mBSSID='" + bssid + '\'' +
                ", mSSID='" + ssid + '\'' +
                '}';
    }

    /**
     * Discards the current channels and rebuilds them from an overlap map. Unlike loadChannels,
     * this does not check any invalid-channel set.
     */
    void reloadChannels(Map<Integer, WifiAccessPoint24Ghz> namesMap) {
        channels.clear();

        // Only the presence of keys 0 and 1 in namesMap matters here; the mapped access points are
        // not read.
        boolean _2_min = namesMap.containsKey(0);
        boolean _1_min = namesMap.containsKey(1);

        Map<Integer, List<Integer>> channelMap = new WiFiUtils().buildOverlapMap(_2_min, _1_min);

        // If the built map has no entry for this channel, the set is left empty after the clear.
        List<Integer> overlappingChannels = channelMap.get(channelNumber);
        if (overlappingChannels != null) {
            channels.addAll(overlappingChannels);
        }
    }
}
