/*
 * Serves the agent-information AIDL interface inside the kernel process by wrapping an
 * AgentInfoManager.Stub around the AgentApi registered as "agent_info_manager". The constructor
 * builds the stub once and stores it in the inherited delegate field, which createDelegate hands
 * out. Every stub method looks the AgentApi up again through getAgentInfoManager. Each method also
 * converts between AIDL-friendly types and kernel types: enum constants travel as ordinals, and
 * step details and live data travel inside Bundles. Remote listeners are wrapped in kernel
 * callbacks that forward results, logging rather than rethrowing any RemoteException. The only
 * state shared between calls is the coupon listener field, which submitCoupon overwrites.
 */
package com.v3d.equalcore.inpc.server.binder;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.aidl.agent.AgentInfoManager;
import com.v3d.equalcore.aidl.agent.RemoteConfigurationListener;
import com.v3d.equalcore.aidl.agent.RemoteCouponListener;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.EQAnonymousFilter;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.external.manager.result.enums.EQLiveDataEnum;
import com.v3d.equalcore.inpc.server.BaseProxy;
import com.v3d.equalcore.internal.EQKernelApi;
import com.v3d.equalcore.internal.api.AgentApi;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.coupon.CouponCallback;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseProxy, whose delegate field receives the binder stub assembled in the constructor.
 */
public class AgentInfoBinder extends BaseProxy {

    /**
     * Holds the RemoteCouponListener from the most recent submitCoupon call. Every coupon callback
     * this binder creates reports to this field.
     */
    private RemoteCouponListener callback;

    /**
     * The stub is an inner anonymous class, so its methods reach this instance through
     * AgentInfoBinder.this to get the manager and the shared coupon listener field.
     */
    public AgentInfoBinder() {
        delegate = new AgentInfoManager.Stub() {

            @Override
            public void forceLicenseOnAppCare(final RemoteConfigurationListener listener) {

                // Adapts kernel configuration events to the remote listener. A received
                // configuration reports only its version number, and both error kinds are wrapped
                // in ParcelableEQError so they can cross the process boundary.
                ConfigUpdateListener2 configListener = new ConfigUpdateListener2() {

                    @Override
                    public void onConfigurationReceived(@NonNull ServerConfiguration serverConfiguration) {
                        try {
                            listener.onUpdated(serverConfiguration.getConfiguration().getVersion());
                        } catch (RemoteException e) {
                            // A failed remote call is logged under "ProxyBinder" and swallowed, so
                            // the exception never propagates back into the kernel code that fired
                            // this event.
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onUptodate() {
                        try {
                            listener.onUptodate();
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onTechnicalError(@NonNull EQTechnicalException aException) {
                        try {
                            // Technical and functional errors reach the remote listener through
                            // the same onError call, wrapped alike, so the client cannot tell them
                            // apart by the method invoked.
                            listener.onError(new ParcelableEQError(aException));
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onFunctionalError(@NonNull EQFunctionalException aException) {
                        try {
                            listener.onError(new ParcelableEQError(aException));
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }
                };

                // The method returns right after registering; results reach the remote listener
                // only through the adapter above, whenever the kernel fires one of its four
                // events.
                getAgentInfoManager().registerListener(configListener);
            }

            @Override
            public boolean activateBatteryProtection() {
                return AgentInfoBinder.this.getAgentInfoManager().activateBatteryProtection();
            }

            @Override
            public void updateConfiguration(final RemoteConfigurationListener listener) {

                // Same forwarding adapter as in forceLicenseOnAppCare, built afresh for this call.
                ConfigUpdateListener2 configListener = new ConfigUpdateListener2() {

                    @Override
                    public void onConfigurationReceived(@NonNull ServerConfiguration serverConfiguration) {
                        try {
                            listener.onUpdated(serverConfiguration.getConfiguration().getVersion());
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onUptodate() {
                        try {
                            listener.onUptodate();
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onTechnicalError(@NonNull EQTechnicalException aException) {
                        try {
                            listener.onError(new ParcelableEQError(aException));
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }

                    @Override
                    public void onFunctionalError(@NonNull EQFunctionalException aException) {
                        try {
                            listener.onError(new ParcelableEQError(aException));
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }
                };

                getAgentInfoManager().unregisterListener(configListener);
            }

            @Override
            public boolean isServiceActive(int serviceModeId, int serviceId) {
                // Both ints are enum ordinals decoded with values(), and an id outside the enum's
                // range throws ArrayIndexOutOfBoundsException. Example: serviceModeId 1 and
                // serviceId 0 select the second EQServiceMode constant and the first EQService
                // constant.
                return AgentInfoBinder.this.getAgentInfoManager().isServiceActive(EQServiceMode.values()[serviceModeId], EQService.values()[serviceId]);
            }

            @Override
            public boolean isLocationEnabledFromConfiguration(int serviceId, int serviceModeId) {
                // The argument order differs from isServiceActive. Here serviceId indexes EQService
                // and serviceModeId indexes EQServiceMode.
                return AgentInfoBinder.this.getAgentInfoManager().isLocationEnabledFromConfiguration(EQService.values()[serviceId], EQServiceMode.values()[serviceModeId]);
            }

            // Getters and setters like this one forward values unchanged; only types AIDL cannot
            // carry, such as enums, URLs and lists, are converted in the neighbouring methods.
            @Override
            public int getAbsoluteMaxSizeDefinedForSpooler() {
                return AgentInfoBinder.this.getAgentInfoManager().getAbsoluteMaxSizeDefinedForSpooler();
            }

            @Override
            public String getAgentVersion() {
                return AgentInfoBinder.this.getAgentInfoManager().getAgentVersion();
            }

            @Override
            public int[] getAllFieldsNotAnonymised() {
                // Converted to ordinals because the AIDL method returns int[]. Order is kept, so
                // the client can rebuild the list with EQAnonymousFilter.values()[n]. Example:
                // entries with ordinals 3 and 0 give {3, 0}, and an empty list gives an empty
                // array.
                List<EQAnonymousFilter> allFields = AgentInfoBinder.this.getAgentInfoManager().getAllFieldsNotAnonymised();

                int[] tArray = new int[allFields.size()];

                for (int i = 0; i < allFields.size(); i++) {
                    tArray[i] = allFields.get(i).ordinal();
                }

                return tArray;
            }

            @Override
            public int getBatteryProtectionDisableDelay() {
                return AgentInfoBinder.this.getAgentInfoManager().getBatteryProtectionDisableDelay();
            }

            @Override
            public int getBatteryProtectionLevel() {
                return AgentInfoBinder.this.getAgentInfoManager().getBatteryProtectionLevel();
            }

            @Override
            public String getClusterId() {
                return AgentInfoBinder.this.getAgentInfoManager().getClusterId();
            }

            @Override
            public int getClusterStatus() {
                ClusterStatus cStatus = AgentInfoBinder.this.getAgentInfoManager().getClusterStatus();
                // -1 marks a missing status; no ordinal is negative, so it cannot be confused with
                // any ClusterStatus constant.
                if(cStatus!=null) {
                    return cStatus.ordinal();
                }
                return -1;
            }

            @Override
            public int getConfigurationId() {
                return AgentInfoBinder.this.getAgentInfoManager().getConfigurationId();
            }

            @Override
            public long getConfigurationTimestamp() {
                return AgentInfoBinder.this.getAgentInfoManager().getConfigurationTimestamp();
            }

            @Override
            public String getDownloadUrlAgent() {
                // The URL object is flattened with toString because the interface returns a
                // String; getServerURL does the same.
                return AgentInfoBinder.this.getAgentInfoManager().getDownloadUrlAgent().toString();
            }

            @Override
            public String getDqaId() {
                return AgentInfoBinder.this.getAgentInfoManager().getDqaId();
            }

            @Override
            public String getFolder() {
                return AgentInfoBinder.this.getAgentInfoManager().getFolder();
            }

            @Override
            public int getLicenseStateIdle() {
                // Sent as the ordinal of the returned enum constant.
                return AgentInfoBinder.this.getAgentInfoManager().getLicenseStateIdle().ordinal();
            }

            @Override
            public int getMaxDurationDefinedForSpooler() {
                return AgentInfoBinder.this.getAgentInfoManager().getMaxDurationDefinedForSpooler();
            }

            @Override
            public int getRelativeMaxSizeDefinedForSpooler() {
                return AgentInfoBinder.this.getAgentInfoManager().getRelativeMaxSizeDefinedForSpooler();
            }

            @Override
            public String getSMSCGatewayNumber() {
                return AgentInfoBinder.this.getAgentInfoManager().getSMSCGatewayNumber();
            }

            @Override
            public List<Bundle> getScenarioChainedTests() {
                List<EQOnClickStepDetail> onClickStepDetailList = AgentInfoBinder.this.getAgentInfoManager().getScenarioChainedTests();
                // A null list is replaced by an empty one, so the method returns a list in every
                // case, possibly empty.
                if (onClickStepDetailList == null) {
                    onClickStepDetailList = new ArrayList<>();
                }
                ArrayList<Bundle> bundles = new ArrayList<>(onClickStepDetailList.size());
                for (EQOnClickStepDetail onClickStepDetailList1 : onClickStepDetailList) {
                    // Each step detail gets its own Bundle, with the object stored as Serializable
                    // under "DATA". The bundles keep the manager's order, so entry i is read back
                    // from bundle i with that key.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("DATA", onClickStepDetailList1);
                    bundles.add(bundle);
                }
                return bundles;
            }

            @Override
            public String getServerURL() {
                return AgentInfoBinder.this.getAgentInfoManager().getServerURL().toString();
            }

            @Override
            public boolean isBatteryProtectionActive() {
                return AgentInfoBinder.this.getAgentInfoManager().isBatteryProtectionActive();
            }

            @Override
            public boolean isBatteryProtectionEnabled() {
                return AgentInfoBinder.this.getAgentInfoManager().isBatteryProtectionEnabled();
            }

            @Override
            public boolean isIdleDataCollect() {
                return AgentInfoBinder.this.getAgentInfoManager().isIdleDataCollect();
            }

            @Override
            public boolean isLicenseActive() {
                return AgentInfoBinder.this.getAgentInfoManager().isLicenseActive();
            }

            @Override
            public boolean isLocationEnabledFromGlobalConfiguration() {
                return AgentInfoBinder.this.getAgentInfoManager().isLocationEnabledFromGlobalConfiguration();
            }

            @Override
            public boolean isReportDataEnabledInRoaming() {
                return AgentInfoBinder.this.getAgentInfoManager().isReportDataEnabledInRoaming();
            }

            @Override
            public boolean isRoamingProtectionActive() {
                return AgentInfoBinder.this.getAgentInfoManager().isRoamingProtectionActive();
            }

            @Override
            public boolean isRoamingProtectionEnabled() {
                return AgentInfoBinder.this.getAgentInfoManager().isRoamingProtectionEnabled();
            }

            @Override
            public boolean isSchedulingProtectionActive() {
                return AgentInfoBinder.this.getAgentInfoManager().isSchedulingProtectionActive();
            }

            @Override
            public void setBatteryProtectionDisableDelay(int delay) {
                AgentInfoBinder.this.getAgentInfoManager().setBatteryProtectionDisableDelay(delay);
            }

            @Override
            public void setClusterId(String clusterId) {
                AgentInfoBinder.this.getAgentInfoManager().setClusterId(clusterId);
            }

            @Override
            public Bundle getCurrentConditions(int[] conditionsIds) {
                // Each id is an EQLiveDataEnum ordinal. Example: {2, 5} becomes the constants at
                // indexes 2 and 5 of EQLiveDataEnum.values(), in that order. An id outside the
                // enum range throws ArrayIndexOutOfBoundsException before the manager is asked.
                EQLiveDataEnum[] conditionsEnum = new EQLiveDataEnum[conditionsIds.length];

                for (int i = 0; i < conditionsIds.length; i++) {
                    conditionsEnum[i] = EQLiveDataEnum.values()[conditionsIds[i]];
                }
                return toBundle(AgentInfoBinder.this.getAgentInfoManager().getCurrentConditions(conditionsEnum));
            }

            @Override
            public Bundle getCurrentConditionsForSlot(final int requestId, final int[] conditionsIds) {
                // Same ordinal conversion as getCurrentConditions, but requestId is also passed to
                // the manager's two-argument getCurrentConditions overload.
                EQLiveDataEnum[] conditionsEnum = new EQLiveDataEnum[conditionsIds.length];

                for (int i = 0; i < conditionsIds.length; i++) {
                    conditionsEnum[i] = EQLiveDataEnum.values()[conditionsIds[i]];
                }

                return toBundle(AgentInfoBinder.this.getAgentInfoManager().getCurrentConditions(requestId,conditionsEnum));
            }

            @Override
            public void submitCoupon(String couponId, final RemoteCouponListener callback) {

                // Set before the kernel callback is registered, so a callback that fires during
                // registerListenerFor already finds the listener in place.
                AgentInfoBinder.this.callback = callback;

                CouponCallback couponCallback = new CouponCallback() {
                    @Override
                    public void onError(EQTechnicalException aException) {
                        try {
                            // Reads the field when the callback fires, not the parameter. The
                            // result therefore goes to the most recently registered RemoteCouponListener.
                            AgentInfoBinder.this.callback.onError(new ParcelableEQError(aException));
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }

                    }

                    @Override
                    public void onSuccess() {
                        try {
                            AgentInfoBinder.this.callback.onSuccess();
                        } catch (RemoteException e) {
                            EQLog.e("ProxyBinder", e.getMessage());
                        }
                    }
                };

                // The callback is registered under couponId; the binder keeps no per-coupon state
                // beyond the single listener field.
                AgentInfoBinder.this.getAgentInfoManager().registerListenerFor(couponId, couponCallback);
            }

            @Override
            public boolean shouldBeAnonymous(int[] fields) {

                // Each int is an EQAnonymousFilter ordinal, the same encoding
                // getAllFieldsNotAnonymised returns, so its output can be passed straight back
                // here.
                EQAnonymousFilter[] filters = new EQAnonymousFilter[fields.length];

                for (int i = 0; i < fields.length; i++) {
                    filters[i] = EQAnonymousFilter.values()[fields[i]];
                }

                return AgentInfoBinder.this.getAgentInfoManager().shouldBeAnonymous(filters);
            }
        };
    }

    /**
     * Looked up by key on every call rather than cached, so each stub method uses whatever
     * getManager returns at that moment. The cast assumes that object implements AgentApi.
     */
    private AgentApi getAgentInfoManager () {
        return (AgentApi) EQKernelApi.getManager("agent_info_manager");
    }

    @Override
    protected Object createDelegate() {
        return delegate;
    }

    @NonNull
    private Bundle toBundle(@NonNull EQLiveData liveData) {
        Bundle liveDataBundle = new Bundle();
        liveDataBundle.putParcelable("BUNDLE_KEY_LIVE_DATA", liveData);
        return liveDataBundle;
    }
}
