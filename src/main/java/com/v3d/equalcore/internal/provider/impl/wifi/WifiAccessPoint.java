/*
 * Holds the data of one scanned Wi-Fi access point: bandwidth, channel number, signal level,
 * frequency, BSSID, SSID and a BSSID prefix. The prefix is derived in the constructor. The
 * constructor then calls the band-specific loadChannels hook to fill the channel set. That hook
 * runs inside this constructor, before any subclass constructor body.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;
import java.util.TreeSet;

public abstract class WifiAccessPoint {

    final int bandwidth;
    final int channelNumber;
    final int signalLevel;
    final int frequency;
    @Nullable
    final String bssid;
    @Nullable final String ssid;
    @Nullable final String bssidPrefix;
    @NonNull
    final WifiScanResultItem config;
    @NonNull
    Set<Integer> channels = new TreeSet<Integer>();


    WifiAccessPoint(@NonNull WifiScanResultItem config, int bandwidth, int channelNumber, int level, int frequency, @Nullable String bssid, @Nullable String ssid, Set<Integer> invalidChannels) {
        this.config = config;
        this.bandwidth = bandwidth;
        this.channelNumber = channelNumber;
        this.signalLevel = level;
        this.frequency = frequency;
        this.bssid = bssid;
        // Example: "aa:bb:cc:dd:ee:ff" gives "aa:bb:cc:dd:ee:". The 2.4 GHz and 5 GHz equals and
        // hashCode compare this prefix rather than the full BSSID.
        this.bssidPrefix = stripBssidSuffix(bssid);
        this.ssid = ssid;


        loadChannels(invalidChannels);


    }


    private String stripBssidSuffix(@Nullable String bssid) {
        if(bssid==null){
            return null;
        }else{

            // A non-null BSSID shorter than two characters makes substring throw
            // StringIndexOutOfBoundsException.
            return bssid.substring(0, bssid.length() - 2);
        }
    }

    int getChannelNumber() {
        return channelNumber;
    }

    @NonNull
    Set<Integer> getChannels() {
        return channels;
    }

    @NonNull
    public WifiScanResultItem getConfig() {
        return config;
    }


    public int getBandwidth() {
        return bandwidth;
    }

    abstract void loadChannels(Set<Integer> invalidChannels);

}
