package com.v3d.equalcore.external.manager.applicationstatistics;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;

import java.util.Date;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ApplicationsDataUsage {

    //TOTALS
    private long mDataUsageWiFiTotal = 0;
    private long mDataUsageMobileTotal = 0;
    private long mDataUsageRoamingTotal = 0;


    @NonNull
    private final HashMap<Date, ApplicationDataUsageItem> mVolumeHistory;

    /**
     * default constructor
     */
    public ApplicationsDataUsage() {
        mVolumeHistory = new HashMap<>();
    }

    /**
     * The given map is kept as is, not copied, so later changes by the caller show up in
     * getVolumeHistory.
     */
    public ApplicationsDataUsage(@NonNull HashMap<Date, ApplicationDataUsageItem> volumeHistory) {
        mVolumeHistory = volumeHistory;
    }


    /**
     * Indicate the number of mobile bytes
     *
     * @param pMobileBytes Number of mobile bytes
     */
    private void addMobileBytes(long pMobileBytes) {
        // No sign check is made, so a negative amount lowers the total.
        mDataUsageMobileTotal += pMobileBytes;
    }

    /**
     * Indicate the number of roaming bytes
     *
     * @param pRoamingBytes Number of roaming bytes
     */
    private void addRoamingBytes(long pRoamingBytes) {
        mDataUsageRoamingTotal += pRoamingBytes;
    }

    /**
     * Add bytes by type: 1 mobile, 2 roaming, -1 decided by the network generation
     */
    public void addMobileUsage(int networkType, long pMobileBytes, @NonNull EQNetworkGeneration networkGeneration) {
        // Any networkType other than 1, 2 or -1 is silently ignored. This method never adds to the
        // WiFi total.
        switch (networkType) {
            case 1:
                addMobileBytes(pMobileBytes);
                break;
            case 2:
                addRoamingBytes(pMobileBytes);
                break;
            case -1:
                // For -1, bytes on WIFI or UNKNOWN generations are dropped, and all other bytes
                // count as mobile, never as roaming.
                if (networkGeneration != EQNetworkGeneration.WIFI && networkGeneration != EQNetworkGeneration.UNKNOWN) {
                    addMobileBytes(pMobileBytes);
                }
                break;
        }
    }

    /**
     * Indicate the number of WiFi bytes
     *
     * @param pWifiBytes Number of WiFi bytes
     */
    public void addWifiBytes(long pWifiBytes) {
        mDataUsageWiFiTotal += pWifiBytes;
    }

    public long getDataUsageMobileTotal() {
        return mDataUsageMobileTotal;
    }

    public long getDataUsageRoamingTotal() {
        return mDataUsageRoamingTotal;
    }

    public long getDataUsageTotal() {
        // This sums the three totals without an overflow check. For example, 100 WiFi, 50 mobile
        // and 10 roaming bytes give 160.
        return mDataUsageRoamingTotal + mDataUsageMobileTotal + mDataUsageWiFiTotal;
    }

    public long getDataUsageWiFiTotal() {
        return mDataUsageWiFiTotal;
    }

    @NonNull
    public HashMap<Date, ApplicationDataUsageItem> getVolumeHistory() {
        return mVolumeHistory;
    }



}
