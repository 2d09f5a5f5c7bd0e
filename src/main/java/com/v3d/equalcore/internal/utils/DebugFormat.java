/*
 * Turns sensor events, audio modes and Bluetooth connection states into log text or hands-free
 * states. Unknown values never throw: they become a generic name or null.
 */
package com.v3d.equalcore.internal.utils;

import android.bluetooth.BluetoothProfile;
import android.hardware.SensorEvent;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.handsfreedetection.enums.HandsFreeConnectionState;

import java.util.Arrays;

/**
 * Readable forms of platform values, for the logs.
 */
public final class DebugFormat {

    private DebugFormat() {
    }

    @NonNull
    public static String format(@NonNull SensorEvent event) {
        // A missing sensor prints "?". The values array prints in brackets and the timestamp is
        // the event's own nanosecond value, for example "name [0.1, 9.8, 0.2] @123456".
        return (event.sensor != null ? event.sensor.getName() : "?") + " " + Arrays.toString(event.values) + " @" + event.timestamp;
    }

    /**
     * @return the name of an AudioManager mode
     */
    @NonNull
    public static String format(int audioMode) {
        switch (audioMode) {
            case AudioManager.MODE_NORMAL:
                return "MODE_NORMAL";
            case AudioManager.MODE_RINGTONE:
                return "MODE_RINGTONE";
            case AudioManager.MODE_IN_CALL:
                return "MODE_IN_CALL";
            case AudioManager.MODE_IN_COMMUNICATION:
                return "MODE_IN_COMMUNICATION";
            default:
                // Modes without a case keep their number, so -1 gives "MODE_-1".
                return "MODE_" + audioMode;
        }
    }

    /**
     * @return the hands-free state of a Bluetooth profile connection state, null for the states in
     * between
     */
    @Nullable
    public static HandsFreeConnectionState toConnectionState(int state) {
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                return HandsFreeConnectionState.CONNECTED;
            case BluetoothProfile.STATE_DISCONNECTED:
                return HandsFreeConnectionState.DISCONNECTED;
            default:
                // STATE_CONNECTING and STATE_DISCONNECTING both fall here, so callers must handle
                // null.
                return null;
        }
    }
}
