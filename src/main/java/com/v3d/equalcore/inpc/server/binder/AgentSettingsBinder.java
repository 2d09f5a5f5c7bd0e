/*
 * Exposes the agent-settings AIDL interface by forwarding each call of an
 * AgentSettingsManager.Stub to the FeatureApi registered as "agent_settings_manager". That
 * FeatureApi is fetched anew on each call. The two overloadKpi methods wrap the remote
 * KpiOverloadListener in a local EQKpiOverloadInterface, which forwards each overloadKpi request
 * to the remote listener and returns its answer. The other methods pass their arguments straight
 * to FeatureApi methods, several of which carry different names.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.RemoteException;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.aidl.settings.KpiOverloadListener;
import com.v3d.equalcore.aidl.settings.AgentSettingsManager;
import com.v3d.equalcore.external.manager.EQKpiOverloadInterface;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.FeatureApi;

public class AgentSettingsBinder extends BaseProxy {

    public AgentSettingsBinder() {
        delegate = new AgentSettingsManager.Stub() {

            @Override
            public boolean overloadKpi(final String KpiName, final KpiOverloadListener listener, boolean isActivated) {
                // When this wrapper is called, the remote listener's string becomes the result. A
                // RemoteException is logged as a warning and null is returned instead.
                EQKpiOverloadInterface kpiOverloadCallback = new EQKpiOverloadInterface() {
                    @Override
                    public String overloadKpi(String kpiName, String value) {
                        try {
                            return listener.overloadKpi(kpiName, value);
                        } catch (RemoteException e) {
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                        return null;
                    }
                };

                // This overload has no priority, so null is passed where the other overload passes
                // its priority.
                return AgentSettingsBinder.this.getAgentSettingsManager().enableKpiOverload(KpiName, kpiOverloadCallback, isActivated, null);
            }

            @Override
            public boolean removeCustomData(String kpiName, int Action) {
            	// Maps onto setKpiValue. The next three methods likewise map getCustomData to
            	// getKpiValue, removeOverloadedKpi to deactivateKpi and isOverloadedKpi to
            	// activateKpi, passing the name and action unchanged.
            	return AgentSettingsBinder.this.getAgentSettingsManager().setKpiValue(kpiName, Action);
            }

            @Override
            public String getCustomData(String kpiName, int Action) {
            	 return AgentSettingsBinder.this.getAgentSettingsManager().getKpiValue(kpiName, Action);
            }

            @Override
            public boolean removeOverloadedKpi(String kpiName, int Action) {
            	 return AgentSettingsBinder.this.getAgentSettingsManager().deactivateKpi(kpiName, Action);
            }

            @Override
            public boolean isOverloadedKpi(String kpiName, int Action) {
            	 return AgentSettingsBinder.this.getAgentSettingsManager().activateKpi(kpiName, Action);
            }

            @Override
            public boolean isHttpEncryptionEnabled() {
            	 return AgentSettingsBinder.this.getAgentSettingsManager().isHttpEncryptionEnabled();
            }

            @Override
            public boolean isLambert2Enabled() {
            	 return AgentSettingsBinder.this.getAgentSettingsManager().isLambert2Enabled();
            }

            @Override
            public boolean isOverloadedKpi(String kpiName) {
            	 // This one-argument form passes null as the action, where the two-argument form
            	 // passes its int.
            	 return AgentSettingsBinder.this.getAgentSettingsManager().activateKpi(kpiName, null);
            }

            @Override
            public boolean removeOverloadedKpi(String kpiName) {
            	 return AgentSettingsBinder.this.getAgentSettingsManager().deactivateKpi(kpiName, null);
            }

            @Override
            public void setLambert2Enabled(boolean isActivated) {
            	 AgentSettingsBinder.this.getAgentSettingsManager().setLambert2Enabled(isActivated);
            }

            @Override
            public boolean overloadKpi(final String KpiName, final KpiOverloadListener listener, boolean isActivated, int priority) {
                EQKpiOverloadInterface kpiOverloadCallback = new EQKpiOverloadInterface() {
                    @Override
                    public String overloadKpi(String kpiName, String value) {
                        try {
                            return listener.overloadKpi(kpiName, value);
                        } catch (RemoteException e) {
                            EQLog.w("ProxyBinder", e.getMessage());
                        }
                        return null;
                    }
                };

                // The int priority is boxed to fill the same parameter the other overload sets to
                // null.
                return AgentSettingsBinder.this.getAgentSettingsManager().enableKpiOverload(KpiName, kpiOverloadCallback, isActivated, Integer.valueOf(priority));
            }

            @Override
            public boolean setCustomData(String kpiName, int command, String value) {
                // Forwards name, command and value unchanged to setKpiSetting.
                return AgentSettingsBinder.this.getAgentSettingsManager().setKpiSetting(kpiName,command,value);
            }

        };
    }

    private FeatureApi getAgentSettingsManager () {
        // Fetched by key on each call; the cast assumes the registered manager implements
        // FeatureApi.
        return (FeatureApi) EQKernelApi.getManager("agent_settings_manager");
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }
}
