/*
 * Tracks the licence of the kernel: it reads the stored licence through the provider, takes the
 * active state from the agent info manager of the kernel's registry, and keeps the application
 * version in private preferences. loadLicense saves a new licence at once, then on the handler's
 * looper registers with the customer web service and asks for a configuration update. The callback
 * learns the outcome only after that update, by reading isActive again. refresh drops the requests
 * posted but not yet started.
 */
package com.v3d.equalcore.internal.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.licence.License;
import com.v3d.equalcore.internal.licence.LicenseProvider;
import com.v3d.equalcore.internal.licence.LicenseStore;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.CustomerWebService;

import java.io.IOException;

/**
 * Licence state of the kernel: the stored DQA licence, whether the portal's configuration holds
 * the licence active, and the licence request (loadLicense) made when the user accepts the CGU.
 */
public class LicenseManager {

    /**
     * Preference key for the application version: getParameter writes it and getClusterStatus
     * reads it.
     */
    private static final String APP_VERSION = "app_version";

    @NonNull
    private final LicenseProvider provider;
    @NonNull
    private final LicenseStore store;
    @NonNull
    private final Kernel kernel;
    /**
     * Built on the looper given to the constructor, so the network request and the configuration
     * update in loadLicense start on that looper's thread.
     */
    @NonNull
    private final Handler handler;
    @NonNull
    private final CustomerWebService customerWebService;
    @NonNull
    private final SharedPreferences preferences;

    public LicenseManager(@NonNull Context context, @NonNull LicenseProvider provider, @NonNull LicenseStore store,
                          @NonNull Kernel kernel, @NonNull Looper looper, @NonNull CustomerWebService customerWebService) {
        this.provider = provider;
        this.store = store;
        this.kernel = kernel;
        this.handler = new Handler(looper);
        this.customerWebService = customerWebService;
        this.preferences = context.getSharedPreferences("com.v3d.eqcore.LICENSE", Context.MODE_PRIVATE);
    }

    /**
     * The licence as stored on the device.
     */
    @NonNull
    public License getDqaInfo() {
        return provider.loadLicense();
    }

    @NonNull
    public License getCurrentIdentity() {
        // Same read as getDqaInfo: each call asks the provider again and nothing is cached here.
        return provider.loadLicense();
    }

    @NonNull
    public LicenseProvider getDqaStore() {
        // Returns the provider, not the LicenseStore that loadLicense saves through.
        return provider;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Active only when the configuration received from the portal says so.
     */
    public boolean isActive() {
        ManagerRegistry registry = kernel.getCustomerState();
        // False whenever the kernel has no registry yet or the registry has no agent info manager,
        // so before initialization the licence always reads inactive.
        return registry != null && registry.getAgentInfoManager() != null && registry.getAgentInfoManager().isLicenseActive();
    }

    @NonNull
    public LicenseState getClusterStatus() {
        // Snapshot taken at call time; the version is null until getParameter has been called
        // once.
        return new LicenseState(isActive(), preferences.getString(APP_VERSION, null));
    }

    @NonNull
    public LicenseState getConfiguration() {
        return getClusterStatus();
    }

    /**
     * Records the application version the licence now runs with.
     */
    public void getParameter(@NonNull String applicationVersion) {
        // apply writes to disk in the background, but the value in memory changes at once, so
        // getClusterStatus sees it right away.
        preferences.edit().putString(APP_VERSION, applicationVersion).apply();
    }

    /**
     * Drops the licence requests not yet run.
     */
    public void refresh() {
        // Removes every pending runnable on this handler, loadLicense work not yet started
        // included; work already running goes on and still calls its callback.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the licence of the given DQA id, registers it with the portal, then fetches the
     * configuration: the DQA id is accepted only when that configuration holds the licence active.
     */
    public void loadLicense(@NonNull KpiProviderService providers, @NonNull final LicenseCallback callback, @NonNull final String folder,
                            @Nullable final String dqaId, int eulaVersion, boolean anonymous) {
        License current = provider.loadLicense();
        // Keeps the cluster id, server URL and DQA version of the stored licence and replaces only
        // the DQA id, folder, EULA version and anonymous flag.
        License license = new License(dqaId, current.getClusterId(), current.getServerUrl(), folder, eulaVersion, anonymous, current.getDqaVersion());
        // with no DQA id the portal is asked for one
        if (dqaId != null && !license.isDqaIdValid()) {
            // Reported on the caller's thread, before anything is saved or posted.
            callback.onFunctionalError(new EQFunctionalException(17001, "DQA ID is not valid: " + dqaId));
            return;
        }
        // Saved before the network request, so the new licence stays stored even when the request
        // below fails.
        store.saveLicense2(license);
        // From here on, callbacks run on the handler's thread or wherever the configuration
        // manager calls its listener.
        handler.post(() -> {
            try {
                WebServiceResponse response = customerWebService.fetchCustomer(new CustomerWebService.CustomerRequestParams()
                        .setFolder(folder)
                        .setToken(dqaId)
                        .setManufacturer(Build.MANUFACTURER)
                        .setModel(Build.MODEL)
                        .setOs("Android")
                        .setOsVersion(Build.VERSION.RELEASE));
                if (response.isError()) {
                    // The error code and message come straight from the web service response.
                    callback.onFunctionalError(new EQFunctionalException(response.getErrorCode(), response.getErrorMessage()));
                    return;
                }
            } catch (IOException e) {
                // Both an I/O failure and a missing registry report code 6000, so the code alone
                // does not tell them apart.
                callback.onTechnicalError(new EQTechnicalException(6000, e));
                return;
            }
            ManagerRegistry registry = kernel.getCustomerState();
            if (registry == null) {
                callback.onTechnicalError(new EQTechnicalException(6000, "Kernel is not initialized"));
                return;
            }
            // A new configuration and an up-to-date one both end in report, which reads isActive
            // again from whatever the registry now holds.
            registry.getUpdateConfigurationManager().updateConfiguration(false, new ConfigUpdateListener2() {
                @Override
                public void onConfigurationReceived(@NonNull ServerConfiguration configuration) {
                    report(callback);
                }

                @Override
                public void onUptodate() {
                    report(callback);
                }

                @Override
                public void onTechnicalError(@NonNull EQTechnicalException exception) {
                    callback.onTechnicalError(exception);
                }

                @Override
                public void onFunctionalError(@NonNull EQFunctionalException exception) {
                    callback.onFunctionalError(exception);
                }
            });
        });
    }

    private void report(@NonNull LicenseCallback callback) {
        // Error 17003 means the requests succeeded but the configuration leaves the licence
        // inactive.
        if (isActive()) {
            callback.onDqaIdAccepted();
        } else {
            EQLog.w("V3D-EQ-LICENSE", "Licence is not active");
            callback.onFunctionalError(new EQFunctionalException(17003, "Licence is not active"));
        }
    }

    /**
     * Licence state at one moment: whether it is active, and the application version recorded
     * with it.
     */
    public static class LicenseState {
        private final boolean licenseActive;
        @Nullable
        private final String applicationVersion;

        /**
         * Package-private, so only code in this package builds a state; other code gets one from
         * getClusterStatus or getConfiguration.
         */
        LicenseState(boolean licenseActive, @Nullable String applicationVersion) {
            this.licenseActive = licenseActive;
            this.applicationVersion = applicationVersion;
        }

        public boolean isLicenseActive() {
            return licenseActive;
        }

        @Nullable
        public String getParameters() {
            // Returns the recorded application version despite its name; null when none was
            // recorded.
            return applicationVersion;
        }
    }
}
