package com.alvelix.id.host;

import android.app.Application;

import org.json.JSONObject;

/**
 * The runner's device state, changed by a calls-file line {@code device {"key": value, ...}}: the
 * telephony, Wi-Fi and location that the measurement SDK's providers read.
 */
final class DeviceState {
    private DeviceState() {
    }

    static void apply(Application application, JSONObject state) {
        // the keys are added with the providers' jobs
    }
}
