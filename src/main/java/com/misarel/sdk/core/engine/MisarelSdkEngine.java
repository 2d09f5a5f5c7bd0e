/*
 * Holds the single SDK engine of the process, which bootstrap creates and get returns. bootstrap
 * must run first: it builds the environment, loads stored properties into the engine's
 * configuration data and points REST requests at the server list. initialize then merges the app's
 * configuration into that data and lets every module found by ServiceLoader configure itself and
 * queue its init steps. It runs those steps inside one APM span and then starts version tracking,
 * the event uploader and OAuth. Both entry points are synchronized and act only on their first
 * call that completes.
 */
package com.misarel.sdk.core.engine;

import android.app.Application;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.init.InitSequenceBuffer;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.SdkRegistration;
import com.misarel.sdk.core.events.SessionImpl;
import com.misarel.sdk.core.monitors.VersionUpdates;
import com.misarel.sdk.core.properties.ObservableProperty;
import com.misarel.sdk.core.properties.SdkConfigurationData;
import com.misarel.sdk.core.server.OAuth;
import com.misarel.sdk.core.server.ServerList;
import com.misarel.sdk.core.services.SdkConfigurationImpl;
import com.misarel.sdk.core.services.SdkEnvironmentImpl;
import com.misarel.sdk.core.services.SdkImpl;
import com.misarel.sdk.javalib.configuration.SdkConfiguration;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.sdk.javalib.init.SdkModuleClass;

import java.util.Map;
import java.util.ServiceLoader;

/**
 * The running SDK of this process: its configuration data, its attachment to the application and
 * the initialization of its modules (the SdkModuleClass implementations registered for
 * ServiceLoader).
 */
public class MisarelSdkEngine {

    /**
     * Assigned once, by bootstrap, while it holds the class lock.
     */
    private static MisarelSdkEngine instance;

    /**
     * Starts as an empty SdkConfigurationData; bootstrap fills it from stored properties, and
     * initialize copies the app's configuration into it.
     */
    private final ObservableWrapper<SdkConfigurationData> sdkConfigurationData = new ObservableWrapper<>(new SdkConfigurationData());
    /**
     * Volatile so that isInitialized can read it without the lock that initialize holds; it is set
     * only at the very end of initialize.
     */
    private volatile boolean initialized = false;

    private MisarelSdkEngine() {
    }

    /**
     * Null until bootstrap has run.
     */
    public static MisarelSdkEngine get() {
        return instance;
    }

    /**
     * Attaches the SDK to the application once: environment, static Sdk fields, stored properties
     * and the server list that requests go to. Later calls return the same engine.
     */
    public static synchronized MisarelSdkEngine bootstrap(Application application, String installId) {
        // The instance is assigned before the rest of the setup, so any setup step that calls get
        // already receives the engine.
        if (instance == null) {
            instance = new MisarelSdkEngine();
            new SdkImpl(new SdkEnvironmentImpl(application, installId));
            instance.sdkConfigurationData.getData().loadPersistent();
            RestExchange.setConnectionsRepository(ServerList.get());
        }
        return instance;
    }

    public ObservableWrapper<SdkConfigurationData> getSdkConfigurationData() {
        return sdkConfigurationData;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isRegistered() {
        return isRegistered(null);
    }

    /**
     * A null partner key asks whether any registration is stored.
     */
    public boolean isRegistered(String partnerKey) {
        SdkRegistration registration = Sdk.conf().getProperty(SdkRegistration.class);
        // With no stored registration the answer is false; otherwise the registration checks its
        // validity either in general or for the given partner key.
        return registration != null && (partnerKey == null ? registration.isValid() : registration.isValid(partnerKey));
    }

    /**
     * Takes over the given configuration's properties, then configures every module and runs their
     * init slots in order. Runs once; later calls do nothing.
     */
    public synchronized void initialize(SdkConfiguration configuration) {
        // Repeat calls return at once. Because the flag is set only at the end, a run that throws
        // leaves it false, and a later call starts over.
        if (initialized) return;
        SdkConfigurationData data = sdkConfigurationData.getData();
        // Only an SdkConfigurationImpl carries properties to copy, and any other implementation
        // adds nothing here. The current value of each of its properties is written into the
        // engine's data, so values loaded by bootstrap for the same key are overwritten.
        if (configuration instanceof SdkConfigurationImpl) {
            for (Map.Entry<Object, ObservableProperty> entry : ((SdkConfigurationImpl) configuration).getData().getProperties().entrySet()) {
                data.setProperty(entry.getKey(), entry.getValue().getValue());
            }
        }
        SdkConfiguration conf = Sdk.conf();
        InitSequenceBuffer buffer = new InitSequenceBuffer(null, conf.getProperty(SdkProperties.IGNORE_MODULE_INIT_FAILURES));
        // Every module is configured and queues its steps before any step runs; modules come in
        // the order in which ServiceLoader finds them.
        for (SdkModuleClass module : ServiceLoader.load(SdkModuleClass.class)) {
            module.configure(conf);
            module.prepareInit(buffer, Sdk.env().isDebuggable());
        }
        // All queued steps run under one span named SDK initialization, and success is marked only
        // if execute returns normally.
        ApmSpan<?> span = Sdk.env().addSpan(ApmSpanType.ACTIVITY, "SDK initialization");
        buffer.execute(span);
        span.success();
        // These services start only after every module's init steps have run.
        VersionUpdates.start(Sdk.env().getApplication());
        SessionImpl.enableEventUploader();
        OAuth.start();
        initialized = true;
    }
}
