/*
 * Publishes the SDK's static entry points, then serves the private SDK API by delegating to
 * server, time, worker and monitor singletons. Construction sets the environment, creates the core
 * implementation, publishes its configuration and event service, and starts the periodic worker,
 * in that order. Credentials, partner department, backend selection and the shortcut go through
 * ServerList, time goes through ServerTime, and tasks go to the periodic or background worker.
 */
package com.misarel.sdk.core.services;

import androidx.annotation.NonNull;

import com.misarel.mx.android.environmentUtil.CallState;
import com.misarel.sdk.androidlib.env.SdkEnvironment;
import com.misarel.sdk.api.BackgroundTask;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.SdkTime;
import com.misarel.sdk.api.events.EventService;
import com.misarel.sdk.api.util.PeriodicTask;
import com.misarel.sdk.core.engine.SdkBackgroundWorker;
import com.misarel.sdk.core.engine.SdkPeriodicWorker;
import com.misarel.sdk.core.monitors.CallStateListener;
import com.misarel.sdk.core.monitors.VersionUpdates;
import com.misarel.sdk.core.server.ServerCredentials;
import com.misarel.sdk.core.server.ServerList;
import com.misarel.sdk.core.server.ServerTime;

/**
 * Constructing this publishes the static Sdk fields. environment and sdk are set before
 * MisarelSdkImpl is created, and configuration and services are set from it afterwards.
 */
public class SdkImpl extends Sdk {
    public SdkImpl(SdkEnvironment environment) {
        Sdk.environment = environment;
        Sdk.sdk = this;
        MisarelSdkImpl sdkImpl = new MisarelSdkImpl();
        Sdk.configuration = sdkImpl.getConfiguration();
        Sdk.sdkService = sdkImpl;
        Sdk.eventService = sdkImpl.getService(EventService.class);
        // Started last, once every static field above has been assigned.
        SdkPeriodicWorker.start(environment);
    }

    @Override
    public void setCredentials(String username, String password) {
        // Credentials are stored on the server list first; VersionUpdates may not exist yet, so
        // the new-user flag is set only when it does.
        ServerList.get().setCredentials(username, password);
        VersionUpdates updates = VersionUpdates.get();
        if (updates != null) {
            updates.setNewUser();
        }
    }

    @Override
    public void setPartnerDept(String partnerDept) {
        ServerList.get().setPartnerDept(partnerDept);
    }

    @Override
    public String getPartnerDept() {
        // Written through ServerList but read back from the PARTNER_DEPT configuration property.
        return Sdk.conf().getProperty(SdkProperties.PARTNER_DEPT);
    }

    @Override
    public boolean hasUserCredentials() {
        return ServerList.get().hasUserCredentials();
    }

    @Override
    public String getUniqueServerKey() {
        return ServerCredentials.getUniqueKey();
    }

    @Override
    public String getInstallId() {
        SdkEnvironment env = Sdk.environment;
        // Returns null instead of throwing when no environment has been published yet.
        return env == null ? null : env.getInstallId();
    }

    @Override
    public SdkTime getCurrentTime() {
        return ServerTime.get().getCurrentTime();
    }

    @Override
    public long getServerTimeMillis() {
        return ServerTime.get().currentTimeMillis();
    }

    @Override
    public void setServerTimeMillis(long time) {
        // Sets the clock held by ServerTime, which getCurrentTime and getServerTimeMillis also
        // read.
        ServerTime.get().setServerTime(time);
    }

    @Override
    public void selectBackend(Integer index) {
        ServerList.get().activate(index);
    }

    @Override
    public String getBackendUrl() {
        return ServerList.get().getBackendUrl();
    }

    @Override
    public String getMisarelShortcut() {
        return ServerList.get().getMisarelShortcut();
    }

    @Override
    public void addPeriodicTask(@NonNull PeriodicTask task) {
        // Periodic tasks go to SdkPeriodicWorker, which the constructor started; one-off tasks
        // below go to SdkBackgroundWorker instead.
        SdkPeriodicWorker.addPeriodicTask(task);
    }

    @Override
    public void removePeriodicTask(@NonNull PeriodicTask task) {
        SdkPeriodicWorker.removePeriodicTask(task);
    }

    @Override
    public void addBackgroundTask(@NonNull BackgroundTask task) {
        SdkBackgroundWorker.addTask(task);
    }

    @Override
    public void removeBackgroundTask(@NonNull BackgroundTask task) {
        SdkBackgroundWorker.removeTask(task);
    }

    @Override
    public void overrideCallState(CallState callState, int delayMs, int durationMs) {
        // Forces a call state through CallStateListener after delayMs and for durationMs, e.g.
        // 5000 and 10000 start it after five seconds and hold it for ten.
        CallStateListener.get().overrideCallState(callState, delayMs, durationMs);
    }
}
