/*
 * Decides from one integer mode which managers and KPI providers may run. Mode -1 allows every
 * manager and provider, and mode 1003 allows only a fixed set of manager names and provider
 * classes. Any other mode, including 1001, passes neither check. isNormalMode and isDebugMode only
 * report the mode, and isDebugMode is true for both -1 and 1003.
 */
package com.v3d.equalcore.internal.o.h.filter;

import com.v3d.equalcore.internal.MarkerInterface;
import com.v3d.equalcore.internal.provider.KpiProvider;
import com.v3d.equalcore.internal.provider.impl.connection.ConnectionProvider;
import com.v3d.equalcore.internal.provider.impl.device.DeviceKpiProvider;
import com.v3d.equalcore.internal.provider.impl.locationservice.activity.ActivityKpiProvider;
import com.v3d.equalcore.internal.provider.impl.sim.SimKpiProvider;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiProvider;
import com.v3d.equalcore.internal.provider.status.NetworkKpiProvider;
import com.v3d.equalcore.internal.provider.status.ScreenKpiProvider;
import com.v3d.equalcore.internal.provider.status.battery.BatteryProvider;
import com.v3d.equalcore.internal.provider.status.location.gps.GpsProvider;
import com.v3d.equalcore.internal.provider.radio.RadioProvider;

/**
 * Filter used to prevent data to be collected regarding the selected mode.
 */
public class ProviderFilter implements MarkerInterface {

    private final int mode;

    public ProviderFilter(int mode) {
        this.mode = mode;
    }

    public boolean isNormalMode() {
        return mode == 1001;
    }

    public boolean isDebugMode() {
        return mode == -1
                || mode == 1003;
    }

    public boolean isAllAllowed() {
        return mode == -1;
    }

    /**
     * Names are matched exactly and case-sensitively; a null name is never matched because the
     * constant is the receiver of equals.
     */
    public boolean isManagerAllowed(String management) {
        return isAllAllowed()
                || (mode == 1003
                && ("debug_manager".equals(management)
                || "spooler_manager".equals(management)
                || "comlink_manager".equals(management)
                || "ticket_manager".equals(management)
                || "update_configuration_manager".equals(management)));
    }

    public boolean isProviderAllowed(Class<? extends KpiProvider> provider) {
        if (isAllAllowed()) {
            return true;
        }

        // Providers are compared by fully qualified class name rather than by subclassing, so a
        // subclass of an allowed provider is refused in mode 1003. The two different GpsProvider
        // classes from separate packages are both allowed.
        if (mode == 1003) {
            String name = provider.getName();
            return RadioProvider.class.getName().equals(name)
                    || WifiProvider.class.getName().equals(name)
                    || NetworkKpiProvider.class.getName().equals(name)
                    || BatteryProvider.class.getName().equals(name)
                    || DeviceKpiProvider.class.getName().equals(name)
                    || SimKpiProvider.class.getName().equals(name)
                    || ScreenKpiProvider.class.getName().equals(name)
                    || ConnectionProvider.class.getName().equals(name)
                    || ActivityKpiProvider.class.getName().equals(name)
                    || GpsProvider.class.getName().equals(name)
                    || com.v3d.equalcore.internal.provider.status.GpsProvider.class.getName().equals(name);

        }

        return false;
    }
}
