/*
 * Exposes the user's on/off settings, stored in UserPreferences, plus a billing period kept in a
 * separate object cache. Each setter reads the current value first, and only writes and notifies
 * when the requested value differs. A plain change calls changeListener.postConfiguration with a
 * null callback. The report-data, roaming and Wi-Fi mode setters instead pass a callback that
 * builds a boot KPI through the ManagerRegistry given to setServiceContext. The report-data
 * callback also broadcasts a monitoring status change. Setters capture the registry when they are
 * called, so setServiceContext must come first for KPIs to be produced.
 */
package com.v3d.equalcore.internal.config.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.EQKpiBuilder;
import com.v3d.equalcore.internal.MarkerInterface;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.api.SettingsApi;
import com.v3d.equalcore.internal.config.KernelManager;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpisend.KpiDispatcher;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;
import com.v3d.equalcore.internal.utils.BundleBuilder;
import com.v3d.equalcore.internal.utils.ObjectCacheUtils;

/**
 * User settings stored in {@link UserPreferences}; changes are posted to the
 * {@link KernelManager.KernelHandler} and some of them are reported as boot KPIs.
 */
public class ConfigSettings implements SettingsApi, MarkerInterface {

    /**
     * Backing store for every boolean toggle, built from the context in the constructor; getters
     * read it on each call, so nothing is cached here.
     */
    @NonNull
    private final UserPreferences preferences;

    @NonNull
    private final Context context;

    /**
     * Not final, and replaced through setServiceContext; while it is null, the KPI steps in the
     * setter callbacks are skipped.
     */
    @Nullable
    private ManagerRegistry serviceContext;

    @NonNull
    private final BroadcastSender serverBroadcaster;

    /**
     * When null, dispatchChange does nothing: changes are still written to preferences, but
     * nothing is posted and no callback runs.
     */
    @Nullable
    private final KernelManager.KernelHandler changeListener;

    public ConfigSettings(@NonNull Context context,
                          @Nullable KernelManager.KernelHandler changeListener,
                          @NonNull BroadcastSender serverBroadcaster){
        preferences = new UserPreferences(context);
        this.context = context;
        this.changeListener = changeListener;
        this.serverBroadcaster = serverBroadcaster;
    }

    @Nullable
    @Override
    public EQBillingPeriod getBillingPeriod() {
        // The cast relies on the entry under this key having been written by setBillingPeriod with
        // an EQBillingPeriod.
        return (EQBillingPeriod) ObjectCacheUtils.loadFromCache(context, "com.v3d.equalone.billing_period");
    }

    @Override
    public boolean isLocationEnabled() {
        return preferences.isLocationEnabled();
    }

    @Override
    public boolean isMessagesEnabled() {
        return preferences.isComlinkEnabled();
    }

    @Override
    public boolean isReportDataEnabled() {
        return preferences.isDataCollectEnabled();
    }

    @Override
    public boolean isReportDataEnabledInRoaming() {
        return preferences.isDataCollectInRoamingEnabled();
    }

    @Override
    public boolean isSurveyEnabled() {
        return preferences.isQuestionnaireEnabled();
    }

    @Override
    public boolean isTestsSynchronizationEnabled() {
        return preferences.isOcmSyncEnabled();
    }

    @Override
    public boolean isWiFiModeEnabled() {
        return preferences.isWifiModeEnabled();
    }

    @Override
    public boolean setBillingPeriod(@Nullable EQBillingPeriod billingPeriod) {
        // Null deletes the cached entry instead of storing null; the method returns true in both
        // branches.
        if (billingPeriod != null) {
            ObjectCacheUtils.saveToCache(context, "com.v3d.equalone.billing_period", billingPeriod, false);
        } else {
            ObjectCacheUtils.deleteFromFiles(context, "com.v3d.equalone.billing_period");
        }
        return true;
    }

    @Override
    public boolean setLocationEnabled(boolean isEnabled) {
        // Comparing first avoids a write and a post when nothing changes; for example, calling
        // with true while the setting is already true returns true with no notification.
        if (isLocationEnabled() != isEnabled) {
            preferences.setLocationEnabled(isEnabled);
            notifyChanged();
        }
        return true;
    }

    @Override
    public boolean setMessageEnable(boolean isEnabled) {
        if (isMessagesEnabled() != isEnabled) {
            preferences.setComlinkEnabled(isEnabled);
            notifyChanged();
        }
        return true;
    }

    @Override
    public boolean setReportDataEnabled(final boolean isEnabled) {
        // Unlike the other setters, this one returns false when the value is unchanged and true
        // only when it was changed and dispatched.
        if (isReportDataEnabled() != isEnabled) {
            preferences.setDataCollectEnabled(isEnabled);
            // Copied into a final local so the callback uses the registry in place at the time of
            // the change, even if setServiceContext replaces it afterwards.
            final ManagerRegistry registry = serviceContext;
            dispatchChange(new KernelManager.KernelHandler.Callback2() {
                @Override
                public void onChanged() {
                    if (registry != null) {
                        // Enabling maps to OPTIN and disabling maps to OPTOUT.
                        EQBootFlag flag = isEnabled ? EQBootFlag.OPTIN : EQBootFlag.OPTOUT;
                        EQBootKpi bootKpi = EQKpiBuilder.getInstance().createBootKpi(flag, registry.getProviderManager());
                        // Only a non-null KPI is saved to the spooler and followed by a send; the
                        // listener only logs the outcome, so a send failure never reverts the
                        // stored preference.
                        if (bootKpi != null) {
                            registry.getSpoolerManager().saveKpi2(bootKpi);
                            registry.getSpoolerManager().sendKpis(new SpoolSendResultListener() {
                                @Override
                                public void onTechnicalError(EQTechnicalException ex) {
                                    EQLog.i("V3D-EQ-KPI",  "onFailed (" + ex + ")");
                                }

                                @Override
                                public void onNoDataToSend() {
                                    EQLog.i("V3D-EQ-KPI", "onNoDataToSend");
                                }

                                @Override
                                public void onSuccess() {
                                    EQLog.i("V3D-EQ-KPI", "onSuccess");
                                }

                                @Override
                                public void onFunctionalError(EQFunctionalException ex) {
                                    EQLog.i("V3D-EQ-KPI", "onFailed (" + ex + ")");
                                }
                            }, true);
                        }
                    }
                    // Runs whether or not a registry was available, carrying the new state under
                    // EXTRA_ACTIVATED and the event name REPORT_DATA.
                    serverBroadcaster.sendBroadcast(context, "com.v3d.equalone.ACTION_MONITORING_STATUS_CHANGED",
                            new BundleBuilder().
                                    putBoolean("com.v3d.eqcore.equalone.EXTRA_ACTIVATED", isEnabled).
                                    putString("com.v3d.eqcore.equalone.EXTRA_EVENT", "REPORT_DATA").
                                    getBundle());
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean setReportDataEnabledInRoaming(final boolean isEnabled) {
        // The method returns true whether or not the value changed.
        if (isReportDataEnabledInRoaming() != isEnabled) {
            preferences.setDataCollectInRoamingEnabled(isEnabled);
            final ManagerRegistry registry = serviceContext;
            dispatchChange(new KernelManager.KernelHandler.Callback2() {
                @Override
                public void onChanged() {
                    if (registry != null) {
                        // The bundle with isResult set to false is packed with the boot KPI into a
                        // ResultEnvelope, the same way as in the Wi-Fi mode setter.
                        Bundle b = new Bundle();
                        b.putSerializable("isResult", false);
                        // Enabling maps to ACCEPT_COLLECT_ON_ROAMING and disabling maps to
                        // DENY_COLLECT_ON_ROAMING.
                        EQBootFlag flag = isEnabled ? EQBootFlag.ACCEPT_COLLECT_ON_ROAMING : EQBootFlag.DENY_COLLECT_ON_ROAMING;
                        EQBootKpi kpi = EQKpiBuilder.getInstance().createBootKpi(flag, registry.getProviderManager());
                        KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, b), registry);
                    }
                }
            });
        }
        return true;
    }

    @Override
    public boolean setSurveyEnabled(boolean isEnabled) {
        if (isSurveyEnabled() != isEnabled) {
            preferences.setQuestionnaireEnabled(isEnabled);
            notifyChanged();
        }
        return true;
    }

    @Override
    public boolean setTestsSynchronizationEnabled(boolean isEnabled) {
        if (isTestsSynchronizationEnabled() != isEnabled) {
            preferences.setOcmSyncEnabled(isEnabled);
            notifyChanged();
        }
        return true;
    }

    @Override
    public boolean setWiFiModeEnabled(final boolean isEnabled) {
        if (isWiFiModeEnabled() != isEnabled) {
            preferences.setWifiModeEnabled(isEnabled);
            final ManagerRegistry registry = serviceContext;
            dispatchChange(new KernelManager.KernelHandler.Callback2() {
                @Override
                public void onChanged() {
                    if(registry != null) {
                        Bundle b = new Bundle();
                        b.putSerializable("isResult", false);
                        // Enabling maps to WIFI_MODE_ENABLED and disabling maps to
                        // WIFI_MODE_DISABLED, and the KPI is finalized through KpiDispatcher with
                        // the captured registry.
                        EQBootFlag flag = isEnabled ? EQBootFlag.WIFI_MODE_ENABLED : EQBootFlag.WIFI_MODE_DISABLED;
                        EQBootKpi kpi = EQKpiBuilder.getInstance().createBootKpi(flag, registry.getProviderManager());
                        KpiDispatcher.finalizeTask(new ResultEnvelope(kpi, b), registry);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Every change notification in this class goes through here, with this settings object passed
     * as the source.
     */
    private void dispatchChange(@Nullable KernelManager.KernelHandler.Callback2 callback) {
        if (changeListener != null) {
            changeListener.postConfiguration(this, callback);
        }
    }

    /**
     * Used by setters that need no follow-up work after the change is posted.
     */
    private void notifyChanged() {
        dispatchChange(null);
    }

    @Override
    public boolean isLocationEnabled(EQServiceMode mode, EQService service) {
        // The argument order is swapped here: the preference store takes the service first, then
        // the mode.
        return preferences.isLocationForModeEnabled(service, mode);
    }

    /**
     * Sets the manager context. This context is retrieved when update the settings.
     * @param serviceContext the manager context (nullable)
     */
    public void setServiceContext(@Nullable ManagerRegistry serviceContext) {
        // Only affects setter calls made afterwards, because each setter captures the field's
        // value when it runs.
        this.serviceContext = serviceContext;
    }

    @Override
    public boolean setLocationEnabled(EQServiceMode mode, EQService service, boolean status) {
        // Each (mode, service) pair is stored independently, so changing one pair leaves the
        // others untouched.
        if (isLocationEnabled(mode, service) != status) {
            preferences.setLocationForModeEnabled(service, mode, status);
            notifyChanged();
        }
        return true;
    }

    /**
     * @return true if data collect setting already set
     */
    public boolean hasDataCollectPreference(){
        // Tells a value that was never set apart from one explicitly set to false, since
        // isReportDataEnabled falls back to false when the key is absent.
        return preferences.hasDataCollectPreference();
    }
}
