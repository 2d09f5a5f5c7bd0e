/*
 * Builds the kernel's current KernelConfiguration and rebuilds it whenever a setting, provider
 * filter or server configuration is written. The constructor loads the stored server
 * configuration, asks the GuardEngine for a provider filter and resolves a first configuration
 * right away. KernelHandler can reach write, and runs it on the given looper. write stores files,
 * then either calls update directly for a provider filter or hands a ConfigBundle to the injected
 * ConfigObservable. update rebuilds currentConfig and notifies this object's own observers with a
 * ResultHolder. In FULL mode it also sends the license and configuration broadcasts.
 */
package com.v3d.equalcore.internal.config;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.bootstrap.foreground.EQForegroundService;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.MarkerInterface;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.merger.full.FullConfigMerger;
import com.v3d.equalcore.internal.configuration.server.FileConfigLoader;
import com.v3d.equalcore.internal.configuration.server.ConfigLoader;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.config.guard.GuardEngine;
import com.v3d.equalcore.internal.o.h.filter.ProviderFilter;
import com.v3d.equalcore.internal.manager.guard.settings.model.ProtectionSettings;
import com.v3d.equalcore.internal.manager.guard.settings.model.SettingsMapper;
import com.v3d.equalcore.internal.guard.rules.BatteryThreshold;
import com.v3d.equalcore.internal.configmapping.ServerConfigMapper;
import com.v3d.equalcore.internal.observer.ConfigBundle;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.observer.ResultHolder;
import com.v3d.equalcore.internal.config.settings.ConfigSettings;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.licence.LicenseStore;
import com.v3d.equalcore.internal.utils.BundleBuilder;
import com.v3d.equalcore.internal.utils.FileUtils;
import com.v3d.equalcore.internal.utils.WeakReferenceHandler;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;
import com.v3d.equalcore.internal.utils.safemode.SafeModeManager;
import com.v3d.equalcore.internal.utils.safemode.SafeModeState;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Responsible for :
 * - building the kernel configuration
 * - notifying observers and broadcasting when the configuration changes.
 */
public class KernelManager extends ConfigObservable implements EventWriter, Observer {

    private static final String TAG = "V3D-EQ-CONFIG";

    /**
     * Intent extra key under which the notification given to the constructor is passed to
     * EQForegroundService.
     */
    private static final String EXTRA_FOREGROUND_NOTIFICATION = "EXTRA_FOREGROUND_NOTIFICATION";

    /**
     * Permission checked before startForegroundService is used on Android O and above.
     */
    private static final String FOREGROUND_SERVICE = "android.permission.FOREGROUND_SERVICE";

    private static final String ACTION_LICENSE_STATUS_CHANGED = "com.v3d.equalone.ACTION_LICENSE_STATUS_CHANGED";

    private static final String ACTION_CONFIGURATION_UPDATED = "com.v3d.equalone.ACTION_CONFIGURATION_UPDATED";

    /**
     * Extra of the configuration-updated broadcast; notifyConfigurationChanged fills it with the
     * new configuration's expiry time.
     */
    private static final String EXTRA_VERSION = "com.v3d.eqcore.equalone.EXTRA_VERSION";

    /**
     * Kernel configuration loader
     */
    @NonNull
    private final FileConfigLoader serverConfigurationStore;

    /**
     * Application settings manager
     */
    @NonNull
    private final ConfigSettings configurationManager;

    /**
     * Permission checker used to check current app permissions
     */
    @NonNull
    private final PermissionChecker safeMode;

    /**
     * Guard engine computing the provider filter
     */
    @NonNull
    private final GuardEngine helper;

    /**
     * Kernel configuration broadcaster
     */
    @NonNull
    private final ConfigObservable observable;

    /**
     * The flag used to activate data collection or not.
     */
    private final boolean withNotification;


    @NonNull
    private final Context context;

    @Nullable
    private final Notification notification;

    /**
     * The current configuration
     */
    @NonNull
    private KernelConfiguration currentConfig;

    /**
     * Provides the current license
     */
    @NonNull
    private final LicenseProvider kernelFactoryInput;

    /**
     * Stores the portal URL of received server configurations
     */
    @NonNull
    private final LicenseStore observerInput;

    /**
     * Inter-process communication server
     */
    @NonNull
    private final BroadcastSender broadcastSender;

    /**
     * customer configuration
     */
    @NonNull
    private final DefaultConfig customerConfiguration;

    /**
     * A summary of the working mode of this kernel
     */
    @NonNull
    private final KernelMode kernelMode;

    /**
     * Compares the previous configuration with the setting that changed, giving the int status
     * that update passes to observers in the ResultHolder.
     */
    @NonNull
    private final ConfigStatusEvaluator listenerHelper = new ConfigStatusEvaluator();

    /**
     * The KernelHandler created here is given to ConfigSettings, and GuardEngine receives this
     * instance, so both are tied to this manager before the first configuration is built.
     */
    public KernelManager(@NonNull Context context, @NonNull Looper looper,
                         @NonNull LicenseProvider kernelFactoryInput, @NonNull LicenseStore observerInput,
                         @NonNull DefaultConfig customerConfiguration, @NonNull BroadcastSender broadcastSender,
                         @NonNull PermissionChecker permissionChecker, @NonNull KernelMode kernelMode,
                         boolean withNotification, @Nullable Notification notification, @NonNull BatteryThreshold threshold,
                         @NonNull ConfigObservable configNotifier) {

        this.customerConfiguration = customerConfiguration;
        this.broadcastSender = broadcastSender;

        // Handler that delivers configuration changes on the given looper
        KernelHandler handler = new KernelHandler(this, looper);
        this.configurationManager = new ConfigSettings(context, handler, broadcastSender);
        this.helper = new GuardEngine(context, customerConfiguration, threshold, this,
                broadcastSender, looper);
        this.serverConfigurationStore = new FileConfigLoader(context);
        this.kernelFactoryInput = kernelFactoryInput;
        this.observerInput = observerInput;
        this.kernelMode = kernelMode;
        this.withNotification = withNotification;
        this.observable = configNotifier;
        this.safeMode = permissionChecker;

        // Build configuration
        this.currentConfig = createConfiguration();

        // context and notification are assigned only after createConfiguration has run. That path
        // uses only the fields set above, and code added to it must not read these two.
        this.context = context;
        this.notification = notification;

    }

    /**
     * Creates the configuration with status information
     *
     * @param response      The server response
     * @param monitorFilter The filter to use
     * @param state         The state of the kill switch
     * @return The created configuration
     */
    @NonNull
    private KernelConfiguration buildConfiguration(@Nullable ServerConfiguration response,
                                                   @Nullable ProviderFilter monitorFilter, @NonNull SafeModeState state) {
        // The license is reloaded from the provider on every build. withNotification is passed as
        // the data-collection flag, together with the running SDK level that resolveConfiguration
        // compares with Android O.
        return resolveConfiguration(response,
                monitorFilter,
                kernelFactoryInput.loadLicense(),
                kernelMode,
                state,
                withNotification,
                Build.VERSION.SDK_INT
        );
    }

    /**
     * Creates a new configuration
     *
     * @return The configuration
     */
    @NonNull
    private KernelConfiguration createConfiguration() {

        // Follows the same steps update takes when no filter is received: load the stored server
        // configuration, map it to protection settings, then get a filter from the GuardEngine.
        ProviderFilter filter;
        // Load stored configuration
        ServerConfiguration response = loadServerConfiguration();
        // Create settings for fetching the providers
        ProtectionSettings settings = new SettingsMapper().createSettings(response, configurationManager);
        // Get the filter
        filter = helper.computeProtectionLevel(settings, kernelMode, withNotification);

        // Create the configuration
        currentConfig = buildConfiguration(response, filter, SafeModeManager.getInstance().getState());
        // currentConfig is already assigned inside this method, so the constructor's own
        // assignment stores the same object.
        return currentConfig;
    }

    @Nullable
    private ServerConfiguration loadServerConfiguration() {
        // A failed load leaves response null instead of throwing; buildConfiguration and the
        // mappers it reaches take a null response.
        ServerConfiguration response = null;
        try {
            response = serverConfigurationStore.load();
        } catch (EQTechnicalException ignored) {
        }
        return response;
    }

    @NonNull
    public KernelConfiguration getConfig() {
        return currentConfig;
    }

    @NonNull
    public GuardEngine getHelper() {
        return helper;
    }

    @NonNull
    public ConfigSettings getConfigurationManager() {
        return configurationManager;
    }

    public void stopTasks() {
        // Stops the GuardEngine's rules; update calls this before it computes a new filter.
        helper.stopAllRules();
    }

    @Override
    public void update(Observable observable, Object eventObject) {
        // Events of any other type are ignored and trigger no notification.
        if (eventObject instanceof ConfigBundle) {

            // Safe mode is deactivated before its state is read for the new configuration, so the
            // rebuilt configuration uses the state after deactivation.
            SafeModeManager.getInstance().deactivateSafeMode();
            ConfigBundle config = (ConfigBundle) eventObject;
            // Get the received server response
            ServerConfiguration response = config.getServerConfig();
            ProviderFilter filter = config.getProbe();
            MarkerInterface markerInterface = config.getSettings();

            //No filter received, compute a new one
            if (filter == null) {

                // A bundle without a filter stops the current rules and computes a new filter from
                // the received response. write produces such a bundle for every change except a
                // ProviderFilter.
                stopTasks();
                // Create settings for fetching the providers
                ProtectionSettings settings = new SettingsMapper().createSettings(response, configurationManager);
                // Get the filter
                filter = helper.computeProtectionLevel(settings, kernelMode, withNotification);
            }

            // Now build the resulting configuration
            KernelConfiguration old = currentConfig;

            // currentConfig is replaced before any notification, so observers and getConfig
            // already see the new configuration, while old keeps the previous one for comparison.
            currentConfig = buildConfiguration(response,
                    filter,
                    SafeModeManager.getInstance().getState()
            );

            // The status comes from the previous configuration and the setting that triggered the
            // change.
            int result = listenerHelper.resolveStatus(old, markerInterface);

            // Notify observers of the status
            setChanged();
            // Only observers of this manager are notified here; the injected ConfigObservable is
            // not.
            notifyObservers(new ResultHolder(result, currentConfig));

            // Only a FULL kernel sends the license and configuration broadcasts.
            if (kernelMode == KernelMode.FULL) {
                notifyConfigurationChanged(old, currentConfig);
            }
        }
    }

    /**
     * Copies the received configuration file to the server configuration storage
     */
    private void storeConfigurationFile(ServerConfiguration serverConfig) throws IOException {
        // Nothing is copied when there is no path; otherwise the file goes to
        // ConfigLoader.configFile for this context.
        if (serverConfig != null && serverConfig.mPath != null) {
            FileUtils.copyFile(new File(serverConfig.mPath), ConfigLoader.configFile(context), true);
        }
    }

    @Override
    public void write(@Nullable MarkerInterface changedSetting) throws IOException {
        // A copy failure happens inside the benchmark lambda, so it is kept here and rethrown once
        // benchmark returns.
        AtomicReference<IOException> error = new AtomicReference<>();
        EQLog.benchmark(
                "onChange(" + changedSetting + ")",
                () -> {
                    // A new server configuration is copied and its portal URL is saved before the
                    // stored configuration is reloaded below. If the copy fails, the rest of the
                    // change is skipped and nothing is notified.
                    if (changedSetting instanceof ServerConfiguration) {
                        ServerConfiguration serverConfig = (ServerConfiguration) changedSetting;
                        try {
                            storeConfigurationFile(serverConfig);
                        } catch (IOException e) {
                            error.set(e);
                            return null;
                        }
                        observerInput.saveServer(serverConfig.getConfiguration().getPortalurl());
                    }

                    ProviderFilter filter;
                    ServerConfiguration response = null;

                    // A ProviderFilter is used as given and paired with the stored server
                    // configuration.
                    if (changedSetting instanceof ProviderFilter) {
                        response = loadServerConfiguration();
                        filter = (ProviderFilter) changedSetting;
                    } else {
                        // Every other change, including a ServerConfiguration, reloads the stored
                        // server configuration and leaves the filter null, so update computes a
                        // new filter.
                        if (changedSetting instanceof ConfigSettings) {
                            // Check if reportData flag enabled
                            ConfigSettings cfgSettings = (ConfigSettings) changedSetting;
                            // With report data off, the stored server configuration file is
                            // deleted before the reload below.
                            if (!cfgSettings.isReportDataEnabled()) {
                                //Delete stored server config file
                                serverConfigurationStore.deleteFile();
                            }
                            // Starts or stops the foreground service to match the report data
                            // setting, using the notification given at construction.
                            updateForegroundService(cfgSettings, Build.VERSION.SDK_INT, notification);
                        }
                        response = loadServerConfiguration();
                        filter = null;
                    }

                    // The loaded object stays in use after the file at its path is removed; a
                    // failed delete is only logged.
                    if (response != null && response.mPath != null && !deleteConfigurationFile(response)) {
                        EQLog.w(TAG, "Failed to delete tmp configuration from " + response.mPath);
                    }
                    ConfigBundle configBundle = new ConfigBundle(response, filter, changedSetting);

                    // A provider filter change is applied through update on this thread. Every
                    // other change goes to the injected ConfigObservable, whose observers receive
                    // the bundle.
                    if (changedSetting instanceof ProviderFilter) {
                        update(this, configBundle);

                    } else {
                        observable.notifyObservers(configBundle);

                    }
                    return null;
                });
        // Rethrows the copy failure from storeConfigurationFile; every other path returns
        // normally.
        if (error.get() != null) {
            throw error.get();
        }
    }

    /**
     * Starts or stops the foreground service depending on the report data setting
     */
    @SuppressLint("NewApi")
    void updateForegroundService(@NonNull ConfigSettings cfgSettings, int sdkInt, @Nullable Notification notification) {

        // Set service to foreground, if configured (only Android Oreo or upwards)

        if (cfgSettings.isReportDataEnabled()) {
            //Start service to keep SDK in foreground
            Intent foregroundNotificationService = new Intent(context, EQForegroundService.class);
            // The extra is set even when notification is null or when startService is used below.
            foregroundNotificationService.putExtra(EXTRA_FOREGROUND_NOTIFICATION, notification);
            // If version is O or upper, a notification is given and FOREGROUND_SERVICE permission granted
            if (sdkInt >= Build.VERSION_CODES.O && notification != null &&
                    safeMode.hasPermission(FOREGROUND_SERVICE)) {

                // we can start a foreground service but we need to provide a notification to prevent service from being stopped
                try {
                    // Reached only on Android O or above, with a notification and the
                    // FOREGROUND_SERVICE permission. This sdkInt check is why the NewApi lint is
                    // suppressed. An IllegalStateException from the platform is only logged.
                    context.startForegroundService(foregroundNotificationService);
                } catch (IllegalStateException ise) {
                    EQLog.w(TAG, "Failed to start foreground service " + ise);
                }
            } else {
                try {
                    // Below O, without a notification or without the permission, a plain started
                    // service is used; an IllegalStateException is only logged.
                    context.startService(foregroundNotificationService);
                } catch (IllegalStateException ise) {
                    EQLog.w(TAG, "Failed to start service " + ise);
                }
            }
        } else {
            // With report data off the service is stopped, whether or not it was started.
            Intent foregroundNotificationService = new Intent(context, EQForegroundService.class);
            context.stopService(foregroundNotificationService);
        }
    }

    public boolean deleteConfigurationFile(@NonNull ServerConfiguration response) {
        // Returns false when there is no path or when File.delete fails, for example because the
        // file is already gone.
        return response.mPath != null && new File(response.mPath).delete();
    }

    @VisibleForTesting
    KernelConfiguration resolveConfiguration(@Nullable ServerConfiguration response, @Nullable ProviderFilter providerFilter,
                                             @NonNull License license, @NonNull KernelMode kernelMode, @NonNull SafeModeState safeModeState,
                                             boolean dataCollectionEnabled, int buildVersion) {
        // A full kernel with a filter uses the full merger when data collection is enabled or below Android O
        if (kernelMode == KernelMode.FULL && providerFilter != null && (dataCollectionEnabled || buildVersion < Build.VERSION_CODES.O)) {
            // Example: FULL mode, a non-null filter, data collection off and buildVersion 25 give
            // 25 < 26 (Android O), so FullConfigMerger is used. The same inputs at buildVersion 26
            // fall through to the mapper below.
            return createFullConfigMerger(response, providerFilter, license, safeModeState).toManagerConfiguration();
        }
        // Covers every non-FULL kernel, a null filter, and FULL kernels on O or later without data
        // collection; KernelFactory then picks the mapper by mode.
        return createConfigMapper(response, providerFilter, license, safeModeState, dataCollectionEnabled).getBaseConfig();
    }

    @NonNull
    @VisibleForTesting
    ServerConfigMapper createConfigMapper(@Nullable ServerConfiguration response, @Nullable ProviderFilter providerFilter,
                                          @NonNull License license, @NonNull SafeModeState safeModeState, boolean dataCollectionEnabled) {

        // A new KernelFactory is built on every call, from the current settings and the given
        // response, filter and safe mode state.
        KernelFactory factory = new KernelFactory(customerConfiguration,
                response,
                configurationManager,
                providerFilter,
                safeModeState,
                dataCollectionEnabled

        );

        // Create configuration factory for the selected mode
        return factory.create(kernelMode, license);
    }

    /**
     * Unlike createConfigMapper, this path needs a non-null filter, which resolveConfiguration
     * checks before calling it.
     */
    @NonNull
    @VisibleForTesting
    FullConfigMerger createFullConfigMerger(@Nullable ServerConfiguration response,
                                            @NonNull ProviderFilter providerFilter, @NonNull License license, @NonNull SafeModeState safeModeState) {
        //Return factory for data collection configurations
        return new FullConfigMerger(customerConfiguration,
                response,
                configurationManager,
                providerFilter,
                license,
                safeModeState
        );
    }

    /**
     * Checks if the configuration settings have changed and takes actions
     *
     * @param oldConfig Old configuration
     * @param config    New config
     */
    private void notifyConfigurationChanged(@Nullable KernelConfiguration oldConfig, @NonNull KernelConfiguration config) {
        // No license broadcast is sent when the old configuration is null or the active flag is
        // unchanged; the configuration-updated broadcast below is sent every time.
        if (oldConfig != null && oldConfig.isLicenseActive() != config.isLicenseActive()) {
            broadcastSender.sendAction(context, ACTION_LICENSE_STATUS_CHANGED);
        }
        broadcastSender.sendBroadcast(context, ACTION_CONFIGURATION_UPDATED, new BundleBuilder()
                .putLong(EXTRA_VERSION, config.getExpiryTime())
                .getBundle()
        );
    }

    /**
     * Handler that will push the posted configuration objects
     */
    public static final class KernelHandler extends WeakReferenceHandler<KernelManager> {
        KernelHandler(KernelManager kernelManager, Looper looper) {
            super(kernelManager, looper);
        }

        @Override
        protected void dispatchMessage(@NonNull KernelManager reference, Message message) {
            try {
                // message.obj must be a MarkerInterface or null, or the cast throws
                // ClassCastException. An IOException from write is dropped, so a failed copy is
                // not reported to the sender.
                reference.write((MarkerInterface) message.obj);
            } catch (IOException ignored) {
            }
        }

        /**
         * Posts a configuration that will loaded on the Kernel Thread
         *
         * @param setting Result of a received configuration
         */
        public void postConfiguration(final MarkerInterface setting, @Nullable final Callback2 callback) {
            // The write runs later on the handler's looper, not on the caller's thread.
            post(() -> {
                KernelManager reference = getReference();
                // When getReference returns null, nothing is written and the callback is not
                // called.
                if (reference != null) {
                    try {
                        reference.write(setting);
                        // The callback runs only after write returns normally and is skipped on an
                        // IOException.
                        if (callback != null) {
                            callback.onChanged();
                        }
                    } catch (IOException ignored) {
                    }
                }
            });
        }

        /**
         * Callback for postConfiguration, called on the handler's looper after a successful write.
         */
        public interface Callback2 {
            void onChanged();
        }
    }
}
