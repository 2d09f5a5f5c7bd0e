package com.v3d.equalcore.internal.provider.impl.wifi;

import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.utils.WeakReferenceHandler;

/**
 * Handler Android use to handle WiFi state and RSSI events and give them to {@link WifiProvider}
 *
 */
public class WifiEventHandler extends WeakReferenceHandler<WifiProvider> {

    /**
     * Handler message for RSSI state change event
     */
    private static final int RSSI_STATE_CHANGE = 200;

    /**
     * Handler message for WiFi state change event
     */
    private static final int WIFI_STATE_CHANGE = 100;

    /**
     * Constructor
     * @param provider : Pointer on {@link WifiProvider}
     * @param looper : Thread where messages are handle
     */
    WifiEventHandler(WifiProvider provider, Looper looper) {
        super(provider, looper);
    }

    /**
     * Notify a new WiFi state change
     * @param value : New state use
     */
    void sendWifiStateChange(int value) {
        // The value travels in arg1, and arg2 is unused.
        sendMessage(obtainMessage(WIFI_STATE_CHANGE, value, -1));
    }

    /**
     * Notify a new RSSI level change
     * @param value : New state use
     */
    void sendRssiChange(int value) {
        sendMessage(obtainMessage(RSSI_STATE_CHANGE, value, -1));
    }

    @Override
    protected void dispatchMessage(@NonNull WifiProvider tag, Message msg) {
        // Unknown message codes are ignored.
        switch (msg.what) {
            case RSSI_STATE_CHANGE:
                tag.onRssiChanged(msg.arg1);
                break;
            case WIFI_STATE_CHANGE:
                tag.onWifiStateChanged(msg.arg1);
                break;
            default:
                break;
        }
    }
}
