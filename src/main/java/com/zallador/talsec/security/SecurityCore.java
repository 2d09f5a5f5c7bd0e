/*
 * Builds and holds one process-wide security monitoring core. The constructor derives device data
 * from the context, creates buffers and a threat detector from it and the config, and hands them
 * to a ThreatMonitor. getInstance creates the shared instance lazily; stop halts the monitor's
 * periodic checks.
 */
package com.zallador.talsec.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.InputEvent;

import com.zallador.talsec_security.security.api.TalsecConfig;

import java.nio.ByteBuffer;

public final class SecurityCore {
    /**
     * Talsec.stop sets this back to null, so a later getInstance builds a new core.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile SecurityCore instance;

    public final BufferProvider buffers;
    public final ThreatMonitor monitor;

    public SecurityCore(Context context, TalsecConfig config) {

        DeviceEnvironment environment = new DeviceEnvironment(context);
        buffers = new BufferProvider(environment.getDeviceData());

        ConfigContract configContract = ConfigProvider.from(config);

        ThreatDetector detector = ThreatDetector.create(environment, config, context, configContract.getDetectionOptions());

        // The monitor uses the buffers' output, so buffers must be built before it.
        monitor = new ThreatMonitor(context, buffers.getOutput(), environment.getDeviceData().getIdentifier(), detector, configContract);
    }

    public static SecurityCore getInstance(Context context, TalsecConfig config) {
        // Double-checked locking: the outer check skips the lock once built, the inner one keeps
        // two threads from both constructing. Once set, the context and config of later calls are
        // ignored.
        if (instance == null) {
            synchronized (SecurityCore.class) {
                if (instance == null) {
                    instance = new SecurityCore(context, config);
                }
            }
        }

        return instance;
    }

    public boolean onInputEvent(InputEvent event) {
        return false;
    }

    public void stop() {
        if (monitor != null) {
            monitor.stopPeriodicChecks();
        }
    }

    public ByteBuffer getBuffer() {
        return buffers.getBuffer();
    }
}
