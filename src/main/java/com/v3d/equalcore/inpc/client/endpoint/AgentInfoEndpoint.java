/*
 * Gives in-process callers agent details such as licence state, battery and roaming protection,
 * spooler limits, cluster data and live network conditions, by forwarding each request to a bound
 * service over its binder. receiveBinder stores the AgentInfoManager proxy that every Callable
 * below uses. Each public method wraps exactly one remote call in callRemoteMethod, with an
 * endpoint label and an operation label, and most getters also pass a value of the return type as
 * a third argument. The three asynchronous requests (configuration update, licence forcing and
 * coupon submission) park the caller's listener in a field. This lets onServiceDisconnected report
 * error 6004 to whoever is still waiting, and then put back the no-op defaults.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.EQCouponListener;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.agentinformation.EQConfigurationListener;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.internal.exception.ParcelableEQError;
import com.v3d.equalcore.aidl.agent.AgentInfoManager;
import com.v3d.equalcore.aidl.agent.RemoteConfigurationListener;
import com.v3d.equalcore.aidl.agent.RemoteCouponListener;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Client-side endpoint forwarding agent information requests to the remote {@link AgentInfoManager}.
 */
public class AgentInfoEndpoint extends BoundServiceConnector {

    /**
     *  Default implementations of the listener.
     */
    private static EQConfigurationListener defaultConfigurationListener = new EQConfigurationListener() {

        @Override
        public void onUptodate() { }

        @Override
        public void onUpdated(long timestamp) { }

        @Override
        public void onError(EQError error) { }
    };

    /**
     * No-op coupon listener that fills the field whenever no submission is pending, so
     * onServiceDisconnected can call onError on it without a null check.
     */
    private static EQCouponListener defaultCouponListener = new EQCouponListener() {

        @Override
        public void onSuccess() {}

        @Override
        public void onError(EQError error) {}
    };

    @Override
    public String getServiceAction() {
        // Action identifying this connector to BoundServiceConnector; it differs from the
        // "AGENT_INFO_MANAGER" label passed to every callRemoteMethod call below.
        return "AGENT_INFORMATION_MANAGER";
    }

    /**
     * Binder proxy assigned in receiveBinder; it stays null until the service hands over its
     * binder, and every Callable in this class dereferences it.
     */
    private AgentInfoManager agentManager;
    /**
     * Listener of the configuration request in flight, or the shared no-op default.
     * updateConfiguration and forceLicenseOnAppCare replace it, and any of their callbacks or a
     * disconnect puts the default back.
     */
    private EQConfigurationListener configurationListener = defaultConfigurationListener;
    /**
     * Listener of the coupon submission in flight, kept here so a disconnect can fail it; holds
     * the no-op default otherwise.
     */
    private EQCouponListener couponListener = defaultCouponListener;

    public AgentInfoEndpoint(Context context, SessionFactory sessionFactory, ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
    }

    public boolean activateBatteryProtection() {
        // Returns the remote boolean, with false passed as the default result.
        return callRemoteMethod("AGENT_INFO_MANAGER", "ACTIVATE_BATTERY_PROTECTION", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.activateBatteryProtection();
            }
        }, false);
    }

    public void forceLicenseOnAppCare(final EQConfigurationListener listener) {
        // The listener is stored before the remote call, so a disconnect while the request is
        // pending still reaches it. No default is passed because the call returns nothing.
        this.configurationListener = listener;
        callRemoteMethod("AGENT_INFO_MANAGER", "FORCE_LICENSE_ON_APP_CARE", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Each callback relays its outcome to this call's own listener (captured as
                // final), not to the field, and then resets the field to the no-op default.
                // Callbacks from a remote process may arrive on a binder thread rather than the
                // caller's thread.
                agentManager.forceLicenseOnAppCare(new RemoteConfigurationListener.Stub() {
                    @Override
                    public void onUptodate() {
                        listener.onUptodate();
                        configurationListener = defaultConfigurationListener;
                    }

                    @Override
                    public void onUpdated(long timestamp) {
                        listener.onUpdated(timestamp);
                        configurationListener = defaultConfigurationListener;
                    }

                    @Override
                    public void onError(EQError error) {
                        listener.onError(error);
                        configurationListener = defaultConfigurationListener;
                    }
                });
                return null;
            }
        });
    }

    public int getAbsoluteMaxSizeDefinedForSpooler() {
        // -1 is the value passed for this spooler size and also for the maximum duration and
        // relative size getters below.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_ABSOLUTE_MAXSIZE_DEFINED_FOR_SPOOLER", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return agentManager.getAbsoluteMaxSizeDefinedForSpooler();
            }
        }, -1);
    }

    public String getAgentVersion() {
        // The default passed here is a fixed version string, so this getter never falls back to
        // null.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_AGENT_VERSION", new Callable<String>() {
            @Override
            public String call() throws Exception {
                return agentManager.getAgentVersion();
            }
        }, "9.7.1.10");
    }

    public int[] getAllFieldsNotAnonymised() {
        // The default is a new empty array, so callers can loop over the result without a null
        // check.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_ALL_FIELDS_NOT_ANONYMISED", new Callable<int[]>() {
            @Override
            public int[] call() throws Exception {
                return agentManager.getAllFieldsNotAnonymised();
            }
        }, new int[0]);
    }

    public int getBatteryProtectionDisableDelay() {
        // Unlike the battery protection level getter, which passes -1, this delay getter passes 0
        // as its default.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_BATTERY_PROTECTION_DISABLE_DELAY", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return agentManager.getBatteryProtectionDisableDelay();
            }
        }, 0);
    }

    public int getBatteryProtectionLevel() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_BATTERY_PROTECTION_LEVEL", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return agentManager.getBatteryProtectionLevel();
            }
        }, -1);
    }

    @Nullable
    public String getClusterId() {
        // Null is both the passed default and a possible remote answer, hence @Nullable.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_CLUSTER_ID", new Callable<String>() {
            @Override
            public String call() throws Exception {
                return agentManager.getClusterId();
            }
        }, null);
    }

    @Nullable
    public ClusterStatus getClusterStatus() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_CLUSTER_STATUS", new Callable<ClusterStatus>() {
            @Override
            public ClusterStatus call() throws Exception {
                // The service sends an int index into ClusterStatus.values(). Any index outside
                // 0..length-1 yields null instead of an ArrayIndexOutOfBoundsException. For
                // example, with four constants, 2 maps to the third constant, while 4 or -1 map to
                // null.
                int clusterStatus = agentManager.getClusterStatus();
                ClusterStatus[] clusterStatuses = ClusterStatus.values();
                if (clusterStatus >= 0 && clusterStatus < clusterStatuses.length) {
                    return clusterStatuses[clusterStatus];
                }
                return null;
            }
        }, null);
    }

    public int getConfigurationId() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_CONFIGURATION_ID", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return agentManager.getConfigurationId();
            }
        }, 0);
    }

    public long getConfigurationTimestamp() {
        // Returns the remote timestamp, boxed as Long, with -1L passed as the default.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_CONFIGURATION_TIMESTAMP", new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return agentManager.getConfigurationTimestamp();
            }
        }, -1L);
    }

    public String getDownloadUrlAgent() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_DOWNLOAD_URL_AGENT", new Callable<String>() {
            @Override
            public String call() throws Exception {
                return agentManager.getDownloadUrlAgent();
            }
        }, null);
    }

    @Nullable
    public String getDqaId() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_DQAID", new Callable<String>() {
            @Override
            public String call() throws Exception {
                return agentManager.getDqaId();
            }
        }, null);
    }

    public String getFolder() {
        // The default is a readable placeholder text rather than null.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_FOLDER", new Callable<String>() {
            @Override
            public String call() throws Exception {
                return agentManager.getFolder();
            }
        }, "Not available");
    }

    @NonNull
    public EQLicenseStateIdle getLicenseStateIdle() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_IDLE_DATA_COLLECT", new Callable<EQLicenseStateIdle>() {
            @Override
            public EQLicenseStateIdle call() throws RemoteException {
                return EQLicenseStateIdle.values()[agentManager.getLicenseStateIdle()];
            }
        }, EQLicenseStateIdle.INACTIVE); //Inactive by default, if Service is down
    }

    public int getMaxDurationDefinedForSpooler() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_MAX_DURATION_DEFINED_FOR_SPOOLER", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return agentManager.getMaxDurationDefinedForSpooler();
            }
        }, -1);
    }

    public int getRelativeMaxSizeDefinedForSpooler() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_RELATIVE_MAXSIZE_DEFINED_FOR_SPOOLER", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return agentManager.getRelativeMaxSizeDefinedForSpooler();
            }
        }, -1);
    }

    public String getSMSCGatewayNumber() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_SMSC_GATEWAY_NUMBER", new Callable<String>() {
            @Override
            public String call() throws Exception {
                return agentManager.getSMSCGatewayNumber();
            }
        }, null);
    }

    public List<Bundle> getScenarioChainedTests() {
        // Each fallback is a fresh ArrayList, so callers never share or modify a common default
        // list.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_SCENARIO_CHAINED_TESTS", new Callable<List<Bundle>>() {
            @Override
            public List<Bundle> call() throws Exception {
                return agentManager.getScenarioChainedTests();
            }
        }, new ArrayList<Bundle>());
    }

    public String getServerURL() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_SERVER_URL", new Callable<String>() {
            @Override
            public String call() throws Exception {
                return agentManager.getServerURL();
            }
        }, "");
    }

    public boolean isBatteryProtectionActive() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_BATTERY_PROTECTION_ACTIVE", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isBatteryProtectionActive();
            }
        }, false);
    }

    public boolean isBatteryProtectionEnabled() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_BATTERY_PROTECTION_ENABLED", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isBatteryProtectionEnabled();
            }
        }, false);
    }

    public boolean isIdleDataCollect() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_IDLE_DATA_COLLECT", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isIdleDataCollect();
            }
        }, false);
    }

    public boolean isLicenseActive() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_LICENCE_ACTIVE", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isLicenseActive();
            }
        }, false);
    }

    public boolean isLocationEnabledFromGlobalConfiguration() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_LOCATION_ENABLED_FROM_GLOBAL_CONFIG", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isLocationEnabledFromGlobalConfiguration();
            }
        }, false);
    }

    public boolean isReportDataEnabledInRoaming() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_REPORT_DATA_ENABLED_IN_ROAMING", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isReportDataEnabledInRoaming();
            }
        }, false);
    }

    public boolean isRoamingProtectionActive() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_ROAMING_PROTECTION_ACTIVE", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isRoamingProtectionActive();
            }
        }, false);
    }

    public boolean isRoamingProtectionEnabled() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_ROAMING_PROTECTION_ENABLED", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isRoamingProtectionEnabled();
            }
        }, false);
    }

    public boolean isSchedulingProtectionActive() {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_SCHEDULING_PROTECTION_ACTIVE", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isSchedulingProtectionActive();
            }
        }, false);
    }

    @Override
    protected void onServiceDisconnected() {
        // Fails any pending configuration request and any pending coupon request with error 6004.
        // It then restores the defaults, so a later disconnect does not notify the same listener a
        // second time. When nothing is pending, the no-op defaults absorb both calls.
        configurationListener.onError(new ParcelableEQError(6004, "Communication has been released"));
        configurationListener = defaultConfigurationListener;

        couponListener.onError(new ParcelableEQError(6004, "Communication has been released"));
        couponListener = defaultCouponListener;
    }

    @Override
    public void receiveBinder(IBinder binder) {
        // asInterface wraps the raw binder in an AgentInfoManager proxy, or returns the local
        // implementation when the service lives in this process. This must happen before any call
        // below, since every Callable uses agentManager.
        agentManager = AgentInfoManager.Stub.asInterface(binder);
    }

    public void setBatteryProtectionDisableDelay(final int delay) {
        // This setter returns nothing, so no default is passed; setClusterId below passes an
        // explicit null instead.
        callRemoteMethod("AGENT_INFO_MANAGER", "SET_BATTERY_PROTECTION_DISABLE_DELAY", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                agentManager.setBatteryProtectionDisableDelay(delay);
                return null;
            }
        });
    }

    public void setClusterId(@NonNull final String clusterId) {
        callRemoteMethod("AGENT_INFO_MANAGER", "SET_CLUSTER_ID", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                agentManager.setClusterId(clusterId);
                return null;
            }
        }, null);
    }

    /**
     * Callbacks report to the listener argument, so each request's outcome reaches its own caller.
     * The field is reset only while it still holds that listener.
     */
    public void submitCoupon(final String code, final EQCouponListener listener) {
        // Storing the listener first lets a disconnect during the remote call fail this
        // submission.
        this.couponListener = listener;
        callRemoteMethod("AGENT_INFO_MANAGER", "SUBMIT_COUPON", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                agentManager.submitCoupon(code, new RemoteCouponListener.Stub() {
                    @Override
                    public void onSuccess() {
                        listener.onSuccess();
                        // The identity check leaves the field alone when a later submitCoupon has
                        // already replaced it. For example, with submissions A then B, A's reply
                        // keeps B in the field, so a disconnect still fails B.
                        if (couponListener == listener) {
                            couponListener = defaultCouponListener;
                        }
                    }

                    @Override
                    public void onError(EQError error) {
                        listener.onError(error);
                        if (couponListener == listener) {
                            couponListener = defaultCouponListener;
                        }
                    }
                });
                return null;
            }
        });
    }

    public void updateConfiguration(final EQConfigurationListener listener) {
        // Same listener handling as forceLicenseOnAppCare, but it invokes the remote
        // updateConfiguration. Each callback resets the field without comparing it to this
        // listener.
        this.configurationListener = listener;
        callRemoteMethod("AGENT_INFO_MANAGER", "UPDATE_CONFIGURATION", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                agentManager.updateConfiguration(new RemoteConfigurationListener.Stub() {
                    @Override
                    public void onUptodate() {
                        listener.onUptodate();
                        configurationListener = defaultConfigurationListener;
                    }

                    @Override
                    public void onUpdated(long timestamp) {
                        listener.onUpdated(timestamp);
                        configurationListener = defaultConfigurationListener;
                    }

                    @Override
                    public void onError(EQError error) {
                        listener.onError(error);
                        configurationListener = defaultConfigurationListener;
                    }
                });
                return null;
            }
        });
    }

    public boolean isServiceActive(final int serviceModeId, final int serviceId) {
        // The argument order is serviceModeId then serviceId, as the remote method takes them.
        // isLocationEnabledFromConfig below takes serviceId first, so keep each order when
        // editing.
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_SERVICE_ACTIVE", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isServiceActive(serviceModeId, serviceId);
            }
        }, false);
    }

    public boolean isLocationEnabledFromConfig(final int serviceId, final int serviceModeId) {
        return callRemoteMethod("AGENT_INFO_MANAGER", "IS_LOCATION_ENABLED_FROM_CONFIG", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.isLocationEnabledFromConfiguration(serviceId, serviceModeId);
            }
        }, false);
    }

    public boolean shouldBeAnonymous(final int[] data) {
        // The default passed here is true, so the fallback result reports the given fields as to
        // be anonymised; the other boolean getters pass false.
        return callRemoteMethod("AGENT_INFO_MANAGER", "SHOULD_BE_ANONYMOUS", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return agentManager.shouldBeAnonymous(data);
            }
        }, true);
    }

    public EQLiveData getCurrentConditions(final int[] realtimeTag) {
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_CURRENT_CONDITIONS", new Callable<EQLiveData>() {
            @Override
            public EQLiveData call() throws Exception {
                // Live data comes back wrapped in a Bundle and is unpacked by parseLiveData; a
                // null Bundle gives a null result.
                Bundle data = agentManager.getCurrentConditions(realtimeTag);
                return parseLiveData(data);
            }
        }, null);
    }

    public EQLiveData getCurrentConditionsForSlot(final int simSlot, final int[] realtimeTag) {
        // Reuses the "GET_CURRENT_CONDITIONS" operation label of getCurrentConditions, adding only
        // the SIM slot argument.
        return callRemoteMethod("AGENT_INFO_MANAGER", "GET_CURRENT_CONDITIONS", new Callable<EQLiveData>() {
            @Override
            public EQLiveData call() throws Exception {
                Bundle data = agentManager.getCurrentConditionsForSlot(simSlot, realtimeTag);
                return parseLiveData(data);
            }
        }, null);
    }

    @Nullable
    private EQLiveData parseLiveData(@Nullable Bundle data) {
        if (data != null) {
            // The Bundle was unparcelled from another process. Without this class's loader,
            // getParcelable may fail to find the EQLiveData class when it instantiates the
            // parcelable.
            data.setClassLoader(AgentInfoEndpoint.class.getClassLoader());
            // getParcelable returns null when the key is absent, so a Bundle without live data
            // also yields null.
            return (EQLiveData) data.getParcelable("BUNDLE_KEY_LIVE_DATA");
        }
        return null;
    }
}
