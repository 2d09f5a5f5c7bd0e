/*
 * Broadcast receiver that turns Wi-Fi state, network state and RSSI broadcasts into messages on a
 * WifiEventHandler; connectivity broadcasts are only logged. disable() does not unregister
 * directly: it clears a flag, and the next broadcast received unregisters the receiver from the
 * application context.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.SafeModeReceiver;

/**
 * Broadcast used to catch WiFi state and RSSI changes and give them to {@link WifiEventHandler}
 */
public class WifiStateReceiver extends SafeModeReceiver {

    /**
     * WiFi event handler
     */
    private WifiEventHandler mHandler;


    /**
     * Is the broadcast active
     */
    private boolean mIsEnable;

    /**
     * Constructor
     *
     * @param WifiEventHandler : WiFi event handler
     */
    public WifiStateReceiver(WifiEventHandler WifiEventHandler) {
        super();
        // Set mHandler
        mHandler = WifiEventHandler;

        // Enable the broadcast
        mIsEnable = true;
    }

    /**
     * Desactivate the broadcast
     */
    public void disable() {
        // Disable the broadcast
        mIsEnable = false;
    }

    @Override
    public void onReceiveProtected(Context context, Intent intent) {
        // After unregistering, the current intent is still handled by the branches below.
        if (!mIsEnable) {
            EQLog.i("V3D-EQ-WIFI", "WiFi broadcast is disabled, unregister the broadcast");
            // If the receiver is not registered on the application context, unregisterReceiver
            // throws IllegalArgumentException, which is only logged.
            try {
                // Unregister the receiver
                context.getApplicationContext().unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // Get error log
                EQLog.w("V3D-EQ-WIFI", "Can't unregister the broadcast!");
            }
        }

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            EQLog.i("V3D-EQ-WIFI", "Receive a new WiFi Change");

            // An absent extra defaults to -1, which is forwarded unchanged as the state.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

            mHandler.sendWifiStateChange(wifiState);
        } else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -1);

            EQLog.i("V3D-EQ-WIFI", "Receive a new RSSI value: " + rssi);

            mHandler.sendRssiChange(rssi);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            EQLog.i("V3D-EQ-WIFI", "Receive a new Network state Change");

            // This branch reads the same Wi-Fi state extra as the state-change branch and uses the
            // same handler call, so both broadcasts reach onWifiStateChanged.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);

            mHandler.sendWifiStateChange(wifiState);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            EQLog.i("V3D-EQ-WIFI", "Receive a new connectivity");
        }


    }
}
