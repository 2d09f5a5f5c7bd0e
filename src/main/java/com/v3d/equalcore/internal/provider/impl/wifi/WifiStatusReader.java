/*
 * Reads the Wi-Fi and connectivity system services and freezes their state into a WifiSnapshot
 * with a derived EQWiFiStatus. The getters for network capabilities, network info, Wi-Fi info and
 * Wi-Fi state catch failures and return null or WIFI_STATE_UNKNOWN instead of propagating them. On
 * Android M and later a snapshot carries the active network's NetworkCapabilities, on older
 * versions its NetworkInfo, and the status falls back on whichever is present when WifiInfo is
 * missing. Snapshot getters return connection details only when the status is CONNECTED, so
 * callers get null for a disabled, searching or disconnected radio.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.internal.provider.impl.connection.address.IpAddresses;
import com.v3d.equalcore.internal.utils.WiFiUtils;

import java.net.InetAddress;

public class WifiStatusReader {

    private static final String TAG = "V3D-EQ-WIFI";

    @Nullable
    private final WifiManager wifiManager;

    @Nullable
    private final ConnectivityManager connectivityManager;

    public WifiStatusReader(@NonNull Context applicationContext) {
        // The application context is taken so the reader keeps no reference to a shorter-lived
        // context.
        applicationContext = applicationContext.getApplicationContext();
        this.wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Nullable
    private NetworkCapabilities getActiveNetworkCapabilities() {
        // Needs API 23 because getActiveNetwork exists only from M; any exception is logged and
        // null is returned.
        if (this.connectivityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Network activeNetwork = this.connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    this.connectivityManager.getLinkProperties(activeNetwork);
                    return this.connectivityManager.getNetworkCapabilities(activeNetwork);
                }
            } catch (Exception e) {
                EQLog.w(TAG, "Failed to get NetworkCapabilities : " + e.getLocalizedMessage());
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    private NetworkInfo getActiveNetworkInfo() {
        if (this.connectivityManager != null) {
            try {
                return this.connectivityManager.getActiveNetworkInfo();
            } catch (SecurityException | ExceptionInInitializerError e) {
                EQLog.w(TAG, "Failed to get WifiState : " + e.getLocalizedMessage());
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    @Nullable
    private WifiInfo getWifiInfo() {
        if (this.wifiManager != null) {
            try {
                return this.wifiManager.getConnectionInfo();
            } catch (Exception e) {
                EQLog.w(TAG, "Failed to get WifiInfo : " + e.getLocalizedMessage());
            }
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    private int getWifiState() {
        if (this.wifiManager != null) {
            try {
                return this.wifiManager.getWifiState();
            } catch (Exception e) {
                EQLog.w(TAG, "Failed to get WifiState : " + e.getLocalizedMessage());
            }
        }
        // Returned when the manager is missing or the call fails, and mapped to UNKNOWN by
        // statusFromCode.
        return WifiManager.WIFI_STATE_UNKNOWN;

    }

    @SuppressLint("MissingPermission")
    private boolean isWifiEnabling() {
        try {
            if (this.wifiManager != null) {
                int wifiState = this.wifiManager.getWifiState();
                if (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    return true;
                }
            }
        } catch (Exception e) {
            EQLog.w(TAG, "Failed to get WifiState : " + e.getLocalizedMessage());
        }
        return false;
    }

    @NonNull
    public WifiSnapshot getSnapshot() {
        // Each call reads WifiInfo and the Wi-Fi state fresh; on M and later NetworkCapabilities
        // is passed, earlier NetworkInfo, so only one of the two is non-null in a snapshot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new WifiSnapshot(getWifiInfo(), getWifiState(), getActiveNetworkCapabilities());
        } else {
            return new WifiSnapshot(getWifiInfo(), getWifiState(), getActiveNetworkInfo());
        }
    }

    @SuppressLint("MissingPermission")
    @Nullable
    Boolean is5GHzSupported() {
        // Returns null, meaning unknown, when the manager is missing, the API is below 21, or
        // Wi-Fi is neither enabling nor enabled.
        if (this.wifiManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isWifiEnabling()) {
            return this.wifiManager.is5GHzBandSupported();
        }
        return null;
    }

    @NonNull
    public WifiSnapshot getSnapshotForState(int state) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new WifiSnapshot(getWifiInfo(), state, getActiveNetworkCapabilities());
        } else {
            return new WifiSnapshot(getWifiInfo(), state, getActiveNetworkInfo());
        }
    }

    /**
     * Immutable view of one moment's WifiInfo and network state; the status is computed once in
     * the constructor.
     */
    public static class WifiSnapshot {

        @Nullable
        private final WifiInfo wifiInfo;

        @NonNull
        private WiFiUtils wifiUtils;

        @Nullable
        private final NetworkCapabilities networkCapabilities;

        @Nullable
        private final NetworkInfo networkInfo;

        @NonNull
        private final EQWiFiStatus status;

        /**
         * statusFromCode reads wifiInfo and the network fields, so they must be assigned before
         * status.
         */
        private WifiSnapshot(@Nullable WifiInfo wifiInfo, int wifiState, @Nullable NetworkCapabilities networkCapabilities) {
            this.wifiInfo = wifiInfo;
            this.wifiUtils = new WiFiUtils();
            this.networkCapabilities = networkCapabilities;
            this.networkInfo = null;
            this.status = statusFromCode(wifiState);
        }

        private WifiSnapshot(@Nullable WifiInfo wifiInfo, int wifiState, @Nullable NetworkInfo networkInfo) {
            this.wifiInfo = wifiInfo;
            this.wifiUtils = new WiFiUtils();
            this.networkCapabilities = null;
            this.networkInfo = networkInfo;
            this.status = statusFromCode(wifiState);
        }

        @NonNull
        private EQWiFiStatus statusFromCode(int wifiState) {
            EQWiFiStatus trackingStatus;
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLING:
                    trackingStatus = EQWiFiStatus.SEARCHING;
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    if (this.wifiInfo != null) {
                        trackingStatus = this.wifiInfo.getIpAddress() != 0 ? EQWiFiStatus.CONNECTED : EQWiFiStatus.DISCONNECTED;
                    } else {
                        // Without WifiInfo, connection is inferred from the active network:
                        // transport WIFI or WIFI_AWARE on capabilities, otherwise network type
                        // WIFI on the older NetworkInfo.
                        if (this.networkCapabilities == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || (!this.networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !this.networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE))) {
                            if (this.networkInfo == null || this.networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                                trackingStatus = EQWiFiStatus.DISCONNECTED;
                            } else {
                                trackingStatus = EQWiFiStatus.CONNECTED;
                            }
                        } else {
                            trackingStatus = EQWiFiStatus.CONNECTED;
                        }
                    }
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                case WifiManager.WIFI_STATE_DISABLED:
                    trackingStatus = EQWiFiStatus.DISABLED;
                    break;
                default:
                    trackingStatus = EQWiFiStatus.UNKNOWN;
                    break;
            }
            return trackingStatus;
        }

        @Nullable
        public String getBssid() {
            if (this.status == EQWiFiStatus.CONNECTED && this.wifiInfo != null) {
                return this.wifiInfo.getBSSID();
            }
            return null;
        }

        @Nullable
        public Integer getChannel() {
            // Returns null below API 21, when not connected or when getFrequency gives null;
            // otherwise a frequency such as 2437 MHz is converted by frequencyToChannel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.status == EQWiFiStatus.CONNECTED && this.wifiInfo != null) {
                Integer frequency = getFrequency();
                if (frequency != null) {
                    return this.wifiUtils.frequencyToChannel(frequency);
                }
            }
            return null;
        }

        @Nullable
        Integer getDistance() {
            WifiInfo wifiInfo;
            // The distance is estimated from WifiInfo's RSSI and frequency and truncated to an
            // int; it is null when the estimate is null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.status == EQWiFiStatus.CONNECTED && (wifiInfo = this.wifiInfo) != null) {
                Double length = this.wifiUtils.estimateDistance(wifiInfo.getRssi(), this.wifiInfo.getFrequency());
                if (length != null) {
                    return length.intValue();
                }
            }
            return null;
        }

        @Nullable
        public Integer getFrequency() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.status == EQWiFiStatus.CONNECTED && this.wifiInfo != null) {
                int frequency = this.wifiInfo.getFrequency();
                // A frequency of 0 or below is treated as unavailable and returned as null.
                if (frequency > 0) {
                    return frequency;
                }
            }
            return null;
        }

        @Nullable
        Integer getLinkSpeed() {
            if (this.status == EQWiFiStatus.CONNECTED && this.wifiInfo != null) {
                return this.wifiInfo.getLinkSpeed();
            }
            return null;
        }

        @Nullable
        public Integer getBandWidth() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.status == EQWiFiStatus.CONNECTED && this.wifiInfo != null) {
                // Returns the band group computed from the raw frequency.
                return this.wifiUtils.getBandGroup(this.wifiInfo.getFrequency());
            }
            return null;
        }

        @Nullable
        InetAddress getIpAddress() {
            if (this.status == EQWiFiStatus.CONNECTED && this.wifiInfo != null) {
                // The integer address from WifiInfo is converted with IpAddresses.intToAddress.
                return IpAddresses.intToAddress(this.wifiInfo.getIpAddress());
            }
            return null;
        }

        @Nullable
        public Integer getRssi() {
            if (this.status == EQWiFiStatus.CONNECTED && this.wifiInfo != null) {
                return this.wifiInfo.getRssi();
            }
            return null;
        }

        @Nullable
        public String getSsid() {
            if (this.status == EQWiFiStatus.CONNECTED && this.wifiInfo != null) {
                return this.wifiInfo.getSSID();
            }
            return null;
        }

        @NonNull
        public EQWiFiStatus getStatus() {
            return status;
        }

        @Override
        @NonNull
        public String toString() {
            // Only SSID and BSSID are printed, both null unless connected; the provider uses this
            // in its logs.
            return "WiFiWrapper{" +
                    "SSID=" + getSsid() +
                    ", BSSID=" + getBssid() +
                    '}';
        }
    }
}
