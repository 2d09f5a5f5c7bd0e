/*
 * Reports the agent's state and settings to API callers and applies the few settings changes it
 * allows. Most getters read the manager's own configuration through getConfig(). Others read named
 * parameters and the cluster and license data held by the kernel configuration, the battery,
 * roaming and scheduling rules of the guard engine, the cluster id manager, the license manager,
 * and live KPI parts from the KPI provider. The kernel and the agent listener are held by weak
 * references, so calls that need them do nothing, or refuse, once either has been collected.
 * start() announces a newer downloadable agent and then tries to resolve the cluster id, ignoring
 * the known generator failures.
 */
package com.v3d.equalcore.internal.agent;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.ClusterStatus;
import com.v3d.equalcore.external.EQAnonymousFilter;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.agentinformation.EQLicenseStateIdle;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.external.manager.result.enums.EQLiveDataEnum;
import com.v3d.equalcore.internal.agent.cluster.ClusterIdGenerator;
import com.v3d.equalcore.internal.agent.cluster.imei.ImeiClusterIdGenerator;
import com.v3d.equalcore.internal.agent.cluster.ssaid.SsaidClusterIdGenerator;
import com.v3d.equalcore.internal.api.AgentApi;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.configuration.model.scenario.ScenarioConfig2;
import com.v3d.equalcore.internal.coupon.CouponCallback;
import com.v3d.equalcore.internal.coupon.CouponSpooler;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.guard.rules.BaseProvider;
import com.v3d.equalcore.internal.guard.rules.BatteryProtectionProvider;
import com.v3d.equalcore.internal.guard.rules.BatteryThreshold;
import com.v3d.equalcore.internal.kernel.core.Kernel;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.kpi.part.GatewayKpiPart;
import com.v3d.equalcore.internal.kpi.part.MultiSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.WifiAccessPointsKpiPart;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.config.ConfigUpdateListener2;
import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.config.guard.GuardEngine;
import com.v3d.equalcore.internal.OverloadedKpiListener;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.wifi.WiFiChannels;
import com.v3d.equalcore.internal.scenario.criteria.LicenseRoamingCriteria;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.scenario.criteria.RoamingScenarioCriterion;
import com.v3d.equalcore.internal.utils.BundleBuilder;
import com.v3d.equalcore.internal.utils.ContextUtils;
import com.v3d.equalcore.internal.utils.StringUtils2;
import com.v3d.equalcore.internal.utils.anonymous.AnonymousFilterMapper;
import com.v3d.equalcore.inpc.server.BroadcastSender;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Manager configured by a LicenseRoamingCriteria, whose values come back through getConfig(); the
 * agent API methods below are mostly thin reads over that config and over the collaborators passed
 * to the constructor.
 */
public class AgentInformation extends BaseManager<LicenseRoamingCriteria> implements AgentApi {
    /**
     * Holds the named parameters "spooler_manager" and "scenario_manager", plus the cluster
     * status, cluster config and license state read by the getters.
     */
    @NonNull
    private final KernelConfiguration agentServices;
    @NonNull
    private final ManagerRegistry couponService;
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;
    /**
     * Weak reference, so get() may return null; registerListener and unregisterListener then do
     * nothing at all, not even an error callback.
     */
    @NonNull
    private final WeakReference<OverloadedKpiListener> agentRef;
    @NonNull
    private final BroadcastSender broadcaster;
    @NonNull
    private final KpiProviderService kpiProvider;
    @NonNull
    private final GuardEngine protectionManager;
    /**
     * Stores the battery protection disable delay, read and written as its threshold.
     */
    @NonNull
    private final BatteryThreshold protectionDelayStore;
    @NonNull
    private final ClusterIdManager clusterIdManager;
    @NonNull
    private final LicenseManager folderProvider;
    /**
     * Weak reference used only by startInternal; a collected kernel makes every status check fail.
     */
    @NonNull
    private final WeakReference<Kernel> kernelRef;

    /**
     * Construct the manager with its context.
     *
     * @param context  Android context
     * @param criteria configuration of this manager
     */
    public AgentInformation(@NonNull Context context,
                            @NonNull LicenseRoamingCriteria criteria,
                            @NonNull KernelConfiguration agentServices,
                            @NonNull ClusterIdManager clusterIdManager,
                            @NonNull KpiAnonymousFilter anonymousFilter,
                            @NonNull LicenseManager folderProvider,
                            @NonNull GuardEngine protectionManager,
                            @NonNull KpiProviderService kpiProvider,
                            @NonNull ManagerRegistry couponService,
                            @NonNull WeakReference<Kernel> kernelRef,
                            @NonNull WeakReference<OverloadedKpiListener> agentRef,
                            @NonNull BroadcastSender broadcaster,
                            @NonNull BatteryThreshold protectionDelayStore) {
        // The base class keeps the context (used later as mContext in start) and the criteria that
        // getConfig() returns.
        super(context, criteria);
        this.agentServices = agentServices;
        this.folderProvider = folderProvider;
        this.protectionManager = protectionManager;
        this.kpiProvider = kpiProvider;
        this.couponService = couponService;
        this.kernelRef = kernelRef;
        this.agentRef = agentRef;
        this.broadcaster = broadcaster;
        this.clusterIdManager = clusterIdManager;
        this.anonymousFilter = anonymousFilter;
        this.protectionDelayStore = protectionDelayStore;
    }

    @Override
    protected void alertPermissionsChange() {
        // The base permission handling runs first; then the cluster id manager's IMEI generator is
        // reset.
        super.alertPermissionsChange();
        clusterIdManager.resetImeiGenerator();
    }

    /**
     * Tell if the kernel is in a status that allows changing settings.
     *
     * @return true if the kernel status is one of 2, 1 or 0
     */
    private boolean startInternal() {
        // Returns false when the kernel is gone or its status is anything other than 2, 1 or 0, so
        // setBatteryProtectionDisableDelay refuses in those cases.
        final Kernel kernel = kernelRef.get();
        if (kernel != null && kernel.isStatusOneOf(2, 1, 0)) {
            return true;
        }

        return false;
    }

    /**
     * Register the listener when the license is inactive and On App Care mode is enabled,
     * otherwise report a functional error to it.
     *
     * @param listener the listener to be registered.
     */
    @Override
    public void registerListener(ConfigUpdateListener2 listener) {
        // Nothing happens if the agent listener has been collected. Otherwise the listener is
        // handed to onKpiRestored only when the license is not active and the idle state is
        // ON_APP_CARE; for example, an active license, or an inactive one in any other idle state,
        // gets onFunctionalError. The exception is built before the check, although only the error
        // branch uses it.
        OverloadedKpiListener listener2 = agentRef.get();
        if (listener2 != null) {
            EQFunctionalException exept = new EQFunctionalException(0,
                    "The license is active or On App Care mode is not enable");

            if (!isLicenseActive() && getLicenseStateIdle().equals(EQLicenseStateIdle.ON_APP_CARE)) {
                listener2.onKpiRestored(listener);
            } else {
                listener.onFunctionalError(exept);
            }
        }
    }

    @Override
    public boolean activateBatteryProtection() {
        // The cast of a null result is allowed, and the null check follows. True comes back only
        // when protection is enabled in the config, a rule exists at level 1001 and the battery is
        // below that rule's restart threshold; in every other case nothing is activated.
        BatteryProtectionProvider provider = (BatteryProtectionProvider)
                protectionManager.findRuleByLevel(1001);
        if (isBatteryProtectionEnabled() && provider != null) {
            if (provider.isLevelBelowRestartThreshold()) {
                provider.activateBatteryProtection();
                return true;
            }
        }

        return false;
    }

    @Override
    public void unregisterListener(ConfigUpdateListener2 listener) {
        // The listener goes to the agent's onKpiOverloaded; there is no callback when the agent
        // listener has been collected.
        OverloadedKpiListener listener2 = agentRef.get();
        if (listener2 != null) {
            listener2.onKpiOverloaded(listener);
        }
    }

    @Override
    public int getAbsoluteMaxSizeDefinedForSpooler() {
        // Yields -1 when the "spooler_manager" parameter is missing, and also when reading or
        // casting it throws, for example if the parameter is not a NetworkCriterion. The other two
        // spooler getters follow the same rule.
        try {
            NetworkCriterion criterion = (NetworkCriterion) agentServices.getParameter("spooler_manager");
            return criterion != null ? criterion.getThresholdLevel() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public @NonNull
    List<EQAnonymousFilter> getAllFieldsNotAnonymised() {
        // Each internal filter is mapped to its external form, and filters the mapper returns null
        // for are dropped. The list is never null, but it can be shorter than the internal filter
        // list.
        List<EQAnonymousFilter> externalFilters = new ArrayList<>();
        for (AnonymousFilter filter : anonymousFilter.getAnonymousFilters()) {
            EQAnonymousFilter externalFilter = AnonymousFilterMapper.toExternalFilter(filter);
            if (externalFilter != null) {
                externalFilters.add(externalFilter);
            }
        }
        return externalFilters;
    }

    @Override
    public int getBatteryProtectionDisableDelay() {
        // Same store that setBatteryProtectionDisableDelay writes, so this returns the last
        // accepted delay.
        return protectionDelayStore.getThreshold();
    }

    @Override
    public int getBatteryProtectionLevel() {
        // This getter and the configuration getters below each return one field of the manager
        // config unchanged.
        return getConfig().getCode();
    }

    @Override
    public @Nullable
    String getClusterId() {
        return clusterIdManager.getClusterId();
    }

    @Override
    public @Nullable
    ClusterStatus getClusterStatus() {
        return agentServices.getClusterStatus();
    }

    @Override
    public int getConfigurationId() {
        return getConfig().getCount();
    }

    @Override
    public long getConfigurationTimestamp() {
        return getConfig().getDurationMs();
    }

    @Override
    public EQLiveData getCurrentConditions(EQLiveDataEnum... filter) {
        // A slot of -1 means no particular SIM slot, so radio and SIM parts are filled through the
        // default path.
        return getCurrentConditions(-1, filter);
    }

    @Override
    public EQLiveData getCurrentConditions(int slot, EQLiveDataEnum... filter) {
        // Only the requested parts are filled, and everything else keeps the defaults of a new
        // EQLiveDataImpl. A null filter yields that empty object, and a repeated enum value fills
        // the part again and overwrites the earlier value.
        EQLiveDataImpl data = new EQLiveDataImpl();

        if (filter != null) {
            for (EQLiveDataEnum f : filter) {
                switch (f) {
                    case BATTERY:
                        data.setBattery(kpiProvider.fillKpiPart(new EQBatteryKpiPart()));
                        break;

                    case LOCATION:
                        // no location without a fix, as the readers of the live data take it
                        EQGpsKpiPart location = kpiProvider.fillKpiPart(new EQGpsKpiPart());
                        data.setLocation(location.isValid() ? location : null);
                        break;

                    case RADIO:
                        // -1 selects the default radio; any other value asks the provider for that
                        // slot's radio part.
                        if (slot == -1) {
                            data.setRadio(kpiProvider.fillKpiPart(new EQRadioKpiPart()));
                        } else {
                            data.setRadio(kpiProvider.fillKpiForSlot(slot, new EQRadioKpiPart()));
                        }
                        break;

                    case SIM:
                        if (slot == -1) {
                            data.setSim(kpiProvider.fillKpiPart(new EQSimKpiPart()));
                        } else {
                            data.setSim(kpiProvider.fillKpiForSlot(slot, new EQSimKpiPart()));
                        }

                        // Whatever slot was asked for, the SIM case also fills the multi-SIM part
                        // and stores a new list copied from its per-SIM parts.
                        MultiSimKpiPart multiSimKpiPart = new MultiSimKpiPart();
                        kpiProvider.fillKpiPart(multiSimKpiPart);
                        data.setSims(new ArrayList<>(multiSimKpiPart.getSimKpiParts()));

                        break;

                    case WIFI:
                        data.setWiFi(kpiProvider.fillKpiPart(new EQWiFiKpiPart()));
                        break;

                    case WIFI_ACCESS_POINTS:
                        // The access point scan is filled with fixed arguments: the all-5-GHz
                        // channel set, the numeric limits and the flag shown here.
                        data.setWifiAccessPoints(kpiProvider.fillKpiWithParamsAndFlag(new WifiAccessPointsKpiPart(),
                                WiFiChannels.channels5GhzAll, -70, -70, 15, 15, true));
                        break;

                    case GATEWAY:
                        data.setGateway(kpiProvider.fillKpiPart(new GatewayKpiPart()));
                        break;

                    case NETWORK_INFORMATION:
                        // The IP address part is filled first, then its provider, private and
                        // public address fields and their protocols are copied one by one into the
                        // NetworkInformation attached to the result.
                        final EQIpAddressKpiPart ipAddressKpiPart = new EQIpAddressKpiPart();
                        kpiProvider.fillKpiPart(ipAddressKpiPart);

                        final NetworkInformation networkInformation = new NetworkInformation();
                        networkInformation.setInternetServiceProvider(ipAddressKpiPart.getInternetServiceProvider());
                        networkInformation.setPrivateIpAddress(ipAddressKpiPart.getProtoPrivateIpAddress());
                        networkInformation.setProtocolPrivateIpAddress(ipAddressKpiPart.getProtoProtocolPrivateIpAddress());
                        networkInformation.setPublicIpAddress(ipAddressKpiPart.getProtoPublicIpAddress());
                        networkInformation.setProtocolPublicIpAddress(ipAddressKpiPart.getProtoProtocolPublicIpAddress());
                        data.setNetworkInformation(networkInformation);
                        break;

                    // Any other enum value adds nothing to the result.
                    default:
                        break;
                }
            }
        }

        return data;
    }

    @Override
    public URL getDownloadUrlAgent() {
        return getConfig().getUrl();
    }

    @Override
    public String getDqaId() {
        // Both getDqaId and getFolder read from the DQA info held by the license manager.
        return folderProvider.getDqaInfo().getDqaId();
    }

    @Override
    public String getFolder() {
        return folderProvider.getDqaInfo().getFolder();
    }

    @Override
    public @NonNull
    EQLicenseStateIdle getLicenseStateIdle() {
        // Also consulted by registerListener and isIdleDataCollect.
        return getConfig().getLicenseState();
    }

    @Override
    public int getMaxDurationDefinedForSpooler() {
        try {
            NetworkCriterion criterion = (NetworkCriterion) agentServices.getParameter("spooler_manager");
            // Same -1 rule as the absolute size getter, here returning the criterion's max level.
            return criterion != null ? criterion.getMaxLevel() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public void registerListenerFor(final String specialCoupon, final CouponCallback listener) {
        // With no coupon manager or a null listener the call returns silently, since there is
        // nowhere to report an error.
        final CouponSpooler couponSpooler = this.couponService.getCouponManager();

        if (couponSpooler != null) {
            if (listener != null) {
                // Verify that the coupon is not empty or null
                if (specialCoupon == null || specialCoupon.length() == 0) {
                    EQLog.i("V3D-EQ-MAIN", "Empty Coupon");
                    listener.onError(new EQTechnicalException(0, " Empty Coupon"));
                    return;
                }

                // Verify that the coupon is alphanumeric only, otherwise report an error
                if (!Pattern.compile("^[a-zA-Z0-9]*$").matcher(specialCoupon).find()) {
                    EQLog.i("V3D-EQ-MAIN", "Fail Alphanum");
                    listener.onError(new EQTechnicalException(0, " Fail Alphanum"));
                    return;
                }

                // The coupon is forwarded only after both checks pass; the listener receives the
                // outcome from the spooler.
                couponSpooler.sendCoupon2(specialCoupon, listener, true);
            }
        }
    }

    @Override
    public int getRelativeMaxSizeDefinedForSpooler() {
        try {
            NetworkCriterion criterion = (NetworkCriterion) agentServices.getParameter("spooler_manager");
            // Same -1 rule, here returning the criterion's count.
            return criterion != null ? criterion.getCount() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public String getSMSCGatewayNumber() {
        // The cluster config tag is returned only when that config is valid; otherwise the result
        // is null.
        if (agentServices.getClusterConfig().isValid()) {
            return agentServices.getClusterConfig().getTag();
        }

        return null;
    }

    @Override
    public ArrayList<EQOnClickStepDetail> getScenarioChainedTests() {
        // Scenarios added before an exception stay in the list, so a failure partway through
        // returns the steps gathered so far rather than an empty list.
        ArrayList<EQOnClickStepDetail> steps = new ArrayList<>();
        try {
            RoamingScenarioCriterion criterionList =
                    (RoamingScenarioCriterion) agentServices.getParameter("scenario_manager");

            if (criterionList != null) {
                List<ScenarioConfig2> scenarios = criterionList.getScenarioList();
                for (ScenarioConfig2 scenario : scenarios) {
                    steps.addAll(scenario.getSteps());
                }
            }
        } catch (Exception e) {
            return steps;
        }

        return steps;
    }

    @Override
    public URL getServerURL() {
        // Taken from the license state held by the kernel configuration, not from the manager
        // config.
        return agentServices.getLicenseState().getPrimaryUrl();
    }

    @Override
    public boolean isBatteryProtectionActive() {
        // Compares the guard engine's current level with the same 1001 level that
        // activateBatteryProtection looks up.
        return protectionManager.getCurrentLevel() == 1001;
    }

    @Override
    public boolean isBatteryProtectionEnabled() {
        return getConfig().isEnabled();
    }

    @Override
    public boolean isIdleDataCollect() {
        // True for every idle state except INACTIVE, including ON_APP_CARE.
        return getConfig().getLicenseState() != EQLicenseStateIdle.INACTIVE;
    }

    @Override
    public boolean isLicenseActive() {
        return getConfig().isFlagged();
    }

    @Override
    public boolean isReportDataEnabledInRoaming() {
        // Any roaming mode other than OFF counts as reporting enabled in roaming.
        return getConfig().getRoamingMode() != RoamingMode.OFF;
    }

    @Override
    public boolean isRoamingProtectionActive() {
        // False when no rule exists at level 1002; otherwise true only when that rule's state is
        // 0.
        BaseProvider provider = protectionManager.findRuleByLevel(1002);

        return provider != null && provider.getState() == 0;
    }

    @Override
    public boolean isRoamingProtectionEnabled() {
        // Always the exact negation of isReportDataEnabledInRoaming.
        return !isReportDataEnabledInRoaming();
    }

    @Override
    public boolean isSchedulingProtectionActive() {
        // Same test as the roaming check, applied to the rule at level 1003.
        BaseProvider provider = protectionManager.findRuleByLevel(1003);

        return provider != null && provider.getState() == 0;
    }

    @Override
    protected void stop(EQKpiEvents events) {
        // Nothing to do !
    }

    @Override
    public String getAgentVersion() {
        return "9.7.1.10";
    }

    @Override
    public boolean isLocationEnabledFromConfiguration(EQService group, EQServiceMode testMode) {
        return false;
    }

    @Override
    public boolean isServiceActive(EQServiceMode mode, EQService service) {
        // Delegates to the cluster info in the manager config.
        return getConfig().getClusterInfo().isServiceActive(mode, service);
    }

    @Override
    public boolean isLocationEnabledFromGlobalConfiguration() {
        return getConfig().isRoaming();
    }

    @Override
    public String getName() {
        return "AGENT-INFORMATION";
    }

    @Override
    public void setBatteryProtectionDisableDelay(int delay) {
        // The status check comes before the argument check, so a bad kernel status throws
        // IllegalStateException even when the delay is also invalid.
        if (!startInternal()) {
            throw new IllegalStateException("Can't access this method, bad EQCore status");
        }
        // Values below 5 are rejected: 4 throws, while 5 and above reach the store.
        if (delay < 5) {
            throw new IllegalArgumentException("Delay value must be inferior to 5 seconds");
        }

        protectionDelayStore.setThreshold(delay);
    }

    @Override
    public void setClusterId(@NonNull String clusterId) {
        // The cluster id manager decides whether the value differs from the stored one before
        // persisting it.
        clusterIdManager.persistIfChanged(clusterId);
    }

    /**
     * Check if input filters should be anonymized.
     */
    @Override
    public boolean shouldBeAnonymous(@NonNull EQAnonymousFilter... filters) {
        // Produces one internal filter per input, in order. The internal filter then decides for
        // the whole array; an empty call passes an empty array.
        List<AnonymousFilter> internalFilters = new ArrayList<>();

        for (EQAnonymousFilter filter : filters) {
            internalFilters.add(AnonymousFilterMapper.toInternalFilter(filter));
        }

        return anonymousFilter.shouldBeAnonymous(internalFilters.toArray(new AnonymousFilter[0]));
    }

    /**
     * Start the manager.
     */
    @Override
    protected void start() {
        // A broadcast goes out only when the configured level is higher than the app's version
        // code and a download URL is set. For example, level 120 with version code 118 broadcasts,
        // while equal values do not. The URL check also keeps toExternalForm from being called on
        // null.
        if (getConfig().getLevel() > ContextUtils.getVersionCode(mContext)
                && getConfig().getUrl() != null) {
            EQLog.i("V3D-EQ-MAIN", "a new version is available (" + getConfig().getLevel() + ")");

            // Announce that a newer agent can be downloaded
            broadcaster.sendBroadcast(mContext, "com.v3d.equalone.ACTION_NEW_AGENT_AVAILABLE", new BundleBuilder().
                    putString("com.v3d.eqcore.equalone.EXTRA_VERSION", StringUtils2.empty(getConfig().getLevel())).
                    putString("com.v3d.eqcore.equalone.EXTRA_URL", getConfig().getUrl().toExternalForm()).
                    getBundle());
        }

        // Try to generate the cluster id.
        try {
            // Only the four listed generator failures are swallowed, so start completes without a
            // cluster id; any other exception still propagates to the caller.
            clusterIdManager.resolveClusterId(true);
        } catch (ImeiClusterIdGenerator.InvalidImeiException | ImeiClusterIdGenerator.MissingPermissionException
                | ClusterIdGenerator.MissingAlgorithmException | SsaidClusterIdGenerator.InvalidSsaidException ignored) {
            // failures are ignored
        }
    }
}
