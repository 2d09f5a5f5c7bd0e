/*
 * Holds process-wide SDK state in protected static fields that a subclass fills in, and exposes it
 * through static accessors. The abstract methods cover the install id, backend choice, server time
 * and background and periodic tasks. Only service and the lookup built on it check for a missing
 * value; env, conf, priv and events return null until they are set.
 */
package com.misarel.sdk.api;

import androidx.annotation.NonNull;

import com.misarel.mx.android.environmentUtil.CallState;
import com.misarel.sdk.androidlib.env.SdkEnvironment;
import com.misarel.sdk.api.events.EventService;
import com.misarel.sdk.api.util.PeriodicTask;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.configuration.SdkConfiguration;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;

public abstract class Sdk {

    protected static SdkEnvironment environment;
    protected static SdkConfiguration configuration;
    protected static MisarelSdk sdkService;
    protected static EventService eventService;
    protected static Sdk sdk;

    public static SdkEnvironment env() {
        return environment;
    }

    public static SdkConfiguration conf() {
        return configuration;
    }

    public static MisarelSdk service() {
        // Throws instead of returning null, so callers learn that attach has not run.
        if (sdkService == null) {
            throw new SdkRuntimeException("You must first attach the SDK to the application");
        }

        return sdkService;
    }

    /**
     * Fails either before attach or when the implementation's getService throws.
     */
    public static <Service extends SdkPublicService> Service service(Class<Service> serviceClass) {
        return service().getService(serviceClass);
    }

    public static Sdk priv() {
        return sdk;
    }

    public static EventService events() {
        return eventService;
    }

    public abstract void overrideCallState(CallState callState, int level, int simSlot);

    public abstract String getInstallId();

    public abstract void setPartnerDept(String partnerDept);

    public abstract String getPartnerDept();

    public abstract void selectBackend(Integer index);

    public abstract String getBackendUrl();

    public abstract boolean hasUserCredentials();

    public abstract void setCredentials(String userName, String password);

    public abstract long getServerTimeMillis();

    public abstract String getUniqueServerKey();

    public abstract void setServerTimeMillis(long timeMillis);

    public abstract SdkTime getCurrentTime();

    public abstract String getMisarelShortcut();

    public abstract void addBackgroundTask(@NonNull BackgroundTask backgroundTask);

    public abstract void removeBackgroundTask(@NonNull BackgroundTask backgroundTask);

    public abstract void addPeriodicTask(PeriodicTask periodicTask);

    public abstract void removePeriodicTask(PeriodicTask periodicTask);
}
