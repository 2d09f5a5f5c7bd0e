package com.v3d.equalcore.internal.anite.client.i.d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Turns ReportData into one line of 31 fields, each followed by ';'. For example, a report with
 * every value null is written as 31 semicolons.
 */
final class ReportFormatter {
    String format(final ReportData reportData) {

        // Fields are identified only by position. Inserting, removing or reordering one shifts
        // every later field, including the four always-empty placeholder fields.
        return valueOrEmpty(reportData.getSdkVersion()) +  // Sdk version
                ";" + valueOrEmpty(reportData.getNetworkStatus()) + // network Status
                ";" + valueOrEmpty(reportData.getDataState()) + // Data status
                ";" + valueOrEmpty(reportData.getMcc()) + // Mcc
                ";" + valueOrEmpty(reportData.getMnc()) + // Mnc
                ";" + valueOrEmpty(reportData.getCid()) + // Cell id
                ";" + valueOrEmpty(reportData.getLac()) + // Lac
                ";" + valueOrEmpty(reportData.getRadioBearer()) + // Radio bearer
                ";" + valueOrEmpty(reportData.getPsc()) + // Psc / Pci
                ";" + valueOrEmpty(reportData.getRssiDbm()) + // Network Rssi in Dbm
                ";" + // Empty field
                ";" + valueOrEmpty(reportData.getCqi()) + // CQI
                ";" + valueOrEmpty(reportData.getServedSignal()) + // Served signal strength
                ";" + // Empty field
                ";" + valueOrEmpty(reportData.getServedQuality()) + // Served quality
                ";" + // Empty field
                ";" + valueOrEmpty(reportData.getSnr()) + // Served Snr
                ";" + // Empty field
                ";" + valueOrEmpty(reportData.getPrivateIpAddress()) + // Ip address
                ";" + valueOrEmpty(reportData.getImsi()) + // Sim imsi
                ";" + valueOrEmpty(reportData.getWifiType()) + // Wifi Type
                ";" + valueOrEmpty(reportData.getSsid()) + // Wifi Ssid
                ";" + valueOrEmpty(reportData.getBssid()) + // Wifi Bssid
                ";" + valueOrEmpty(reportData.getReserved()) + // Reserved
                ";" + valueOrEmpty(reportData.getWifiSpeed()) + // Wifi speed
                ";" + valueOrEmpty(reportData.getWifiRssi()) + // Wifi Rssi
                ";" + valueOrEmpty(reportData.getDeviceImei()) + // Device imei
                ";" + valueOrEmpty(reportData.getLatitude()) + // gps latitude
                ";" + valueOrEmpty(reportData.getLongitude()) + // gps longitude
                ";" + valueOrEmpty(reportData.getAccuracy()) + // gps accuracy
                ";" + valueOrEmpty(reportData.getTime()) + // gps timestamp
                ";";
    }

    /**
     * Null becomes an empty field. Any other value goes through String.valueOf, so a Float of -7.5
     * is written as -7.5 and a Long time as its plain digits.
     */
    @NonNull
    private String valueOrEmpty(@Nullable final Object value) {
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }
}
