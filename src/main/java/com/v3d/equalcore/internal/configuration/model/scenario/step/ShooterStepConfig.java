/*
 * Holds a shooter step's URLs, portal URL, score module and string parameters. It exposes them as
 * typed settings parsed from the map on each call, falling back to defaults or null when a value
 * is missing or unparseable. getStepExecutor assembles a new ShooterStepExecutor from these
 * settings plus a best-server selector, a Wi-Fi access point scanner, a gateway KPI mapper fed by
 * the CPE thresholds, and a KPI post-processor. equals and hashCode use URL text, parameters,
 * score module and portal URL text. The hash doubles as the key of the persisted best-server
 * store. No value is validated at construction.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.core.configuration.GpsConfiguration;
import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.RoamingMode;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickShooterStepDetail;
import com.v3d.equalcore.internal.configuration.model.scenario.StepFilterConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.shooter.MScoreStepConfigParser;
import com.v3d.equalcore.internal.counters.InternalCounters;
import com.v3d.equalcore.internal.kpi.postprocessing.KpiPostProcessorEngine;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.provider.impl.gateway.GatewayKpiPartMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.WiFiChannels;
import com.v3d.equalcore.internal.provider.impl.wifi.WifiAccessPointScanner;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanResultMapper;
import com.v3d.equalcore.internal.provider.impl.wifi.ScanCache;
import com.v3d.equalcore.internal.scenario.EQBaseStepExecutor;
import com.v3d.equalcore.internal.scenario.RetryPolicy;
import com.v3d.equalcore.internal.scenario.shooter.ConnectionTypeMapper;
import com.v3d.equalcore.internal.scenario.shooter.ShooterKpiPartFactory;
import com.v3d.equalcore.internal.scenario.shooter.ShooterScenarioConfigFactory;
import com.v3d.equalcore.internal.scenario.shooter.ShooterStepExecutor;
import com.v3d.equalcore.internal.scenario.probe.url.server.BestServerSelector;
import com.v3d.equalcore.internal.scenario.probe.url.server.DnsResolver;
import com.v3d.equalcore.internal.scenario.probe.url.server.HostResolver;
import com.v3d.equalcore.internal.scenario.probe.url.server.ServerCandidates;
import com.v3d.equalcore.internal.scenario.probe.url.server.ServerStore;
import com.v3d.equalcore.internal.scenario.bestserver.task.BestServerTask;
import com.v3d.equalcore.internal.utils.permission.PermissionChecker;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Shooter step configuration object */
public class ShooterStepConfig extends BaseStepConfig implements EQOnClickShooterStepDetail {

    /**
     * Must be an ArrayList, because getStepExecutor casts it to one when building server
     * candidates; any other List type throws ClassCastException there.
     */
    @NonNull
    private final List<URL> mUrls;
    /**
     * Text forms of mUrls, computed once so that equals and hashCode work on strings instead of
     * URL objects.
     */
    @NonNull
    private final List<String> mUrlsString;
    /**
     * Kept by reference; every typed getter parses its key from this map again on each call, so
     * nothing is cached.
     */
    @NonNull
    private final HashMap<String, String> mParameters;
    @Nullable
    private final Integer mScoreModule;
    @Nullable
    private final URL mPortalUrl;
    private int mCampaignId;

    /**
     * Parses the URL-decoded "cpelist" value into gateway fetcher configurations.
     */
    @NonNull
    private final MScoreStepConfigParser mMScoreStepConfigParser;

    /**
     * Constructor
     *
     * @param enabled  - Enabled status
     * @param triggers - Triggers
     * @param filters  - Filters
     * @param urls - URLs
     * @param parameters - Parameters
     * @param scoreModule - Score module
     * @param portalUrl - Portal URL
     * @param roamingMode - Roaming Mode
     * @param campaignId - Campaign id
     */
    public ShooterStepConfig(boolean enabled, boolean keepAlive, @NonNull List<StepTriggerConfig> triggers, @NonNull List<StepFilterConfig> filters, @NonNull GpsConfiguration gpsConfiguration, @NonNull List<URL> urls, @NonNull HashMap<String, String> parameters, @Nullable Integer scoreModule, @Nullable URL portalUrl, @NonNull RoamingMode roamingMode, int campaignId) {
        super(enabled, keepAlive, triggers, filters, gpsConfiguration,roamingMode);
        mUrls = urls;
        mParameters = parameters;
        mScoreModule = scoreModule;
        mPortalUrl = portalUrl;
        // Depends on mUrls already being set, since buildUrlStrings reads mUrls.size() for the
        // initial capacity.
        mUrlsString = buildUrlStrings(urls);
        mCampaignId = campaignId;
        mMScoreStepConfigParser = new MScoreStepConfigParser();
    }

    /**
     * One external-form string per URL, in the same order as urls.
     */
    private List<String> buildUrlStrings(List<URL> urls) {
        final List<String> urlList = new ArrayList<>(mUrls.size());
        for (URL url : urls) {
            urlList.add(url.toExternalForm());
        }
        return urlList;
    }

    /**
     * Both null and non-numeric text make Long.parseLong throw, and the result is then null. For
     * example "54000" gives 54000L and "fast" gives null.
     */
    @Nullable
    private Long parseLongOrNull(@Nullable String value) {
        Long returnValue = null;
        try {
            returnValue = Long.parseLong(value);
        } catch (Exception e) {
            // Just swallow the exception, as it simply means that value could not be parsed
        }
        return returnValue;
    }

    /**
     * Campaign id and the base-class fields are not compared, only URL text, parameters, score
     * module and portal URL text. This matches the fields used by hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ShooterStepConfig.class != o.getClass()) return false;
        ShooterStepConfig that = (ShooterStepConfig) o;
        if (!mUrlsString.equals(that.mUrlsString)) return false;
        if (!mParameters.equals(that.mParameters)) return false;
        if (mScoreModule != null
                ? !mScoreModule.equals(that.mScoreModule)
                : that.mScoreModule != null) return false;
        // Two null portal URLs are equal, a null and a non-null one are not, and two set ones are
        // compared by external form.
        return mPortalUrl != null && that.mPortalUrl != null
                ? mPortalUrl.toExternalForm().equals(that.mPortalUrl.toExternalForm())
                : mPortalUrl == null && that.mPortalUrl == null;
    }

    public int getCampaignId() {
        return mCampaignId;
    }

    /**
     * A missing or non-integer value yields -70. A leading space also counts as non-integer, so "
     * -60" gives -70.
     */
    public int getCarrierInterferenceRSSI24GHzThreshold() {
        return parseIntOr(mParameters.get("ci_rssi_24ghz_threshold"), -70);
    }

    public int getCarrierInterferenceRSSI5GHzThreshold() {
        return parseIntOr(mParameters.get("ci_rssi_5ghz_threshold"), -70);
    }

    /**
     * SINR thresholds default to 15 by the same rule.
     */
    public int getCarrierInterferenceSINR24GHzThreshold() {
        return parseIntOr(mParameters.get("ci_sinr_24ghz_threshold"), 15);
    }

    public int getCarrierInterferenceSINR5GHzThreshold() {
        return parseIntOr(mParameters.get("ci_sinr_5ghz_threshold"), 15);
    }

    /**
     * Null when "cpelist" is missing or its decoding throws UnsupportedEncodingException.
     * Otherwise this returns a fresh ArrayList holding what the parser built from the decoded
     * text.
     */
    @Nullable
    public List<GatewayDataFetcherConfiguration> getGatewayDataFetcherConfigurations() {
        final String cpeDecodedListUtf8 = mParameters.get("cpelist");
        if (cpeDecodedListUtf8 != null) {
            try {
                String cpefromList = URLDecoder.decode(cpeDecodedListUtf8, "UTF-8");
                return new ArrayList<>(mMScoreStepConfigParser.getGatewayDataFetcherConfigurations(cpefromList));
            } catch (UnsupportedEncodingException e) {
                EQLog.v("V3D-EQ-SCENARIO", e.getMessage());
            }
        }
        return null;
    }

    @Nullable
    public Integer getMscoreModule() {
        return mScoreModule;
    }

    /**
     * The CPE RSSI and PHY-rate thresholds have no default, so callers get null for missing or
     * unparseable values. getStepExecutor passes them to GatewayKpiPartMapper in that state.
     */
    @Nullable
    public Long getPHYRate24GHzThreshold() {
        final String phyRate24GHzThresholdString = mParameters.get("cpe_phy_rate_24ghz_threshold");
        return parseLongOrNull(phyRate24GHzThresholdString);
    }

    @Nullable
    public Long getPHYRate5GHzThreshold() {
        final String phyRate5GHzThresholdString = mParameters.get("cpe_phy_rate_5ghz_threshold");
        return parseLongOrNull(phyRate5GHzThresholdString);
    }

    /**
     * The live map, not a copy; modifying it changes getter results and the hash used to key the
     * best-server store.
     */
    @NonNull
    @Override
    public HashMap<String, String> getParameters() {
        return mParameters;
    }

    @Override
    public int getPort() {
        // Defaults to port 80 when "port" is missing or not an integer.
        return parseIntOr(mParameters.get("port"), 80);
    }

    @Nullable
    public URL getPortalUrl() {
        return mPortalUrl;
    }

    @Nullable
    public Long getRSSI24GHzThreshold() {
        final String rssi24GHzThresholdString = mParameters.get("cpe_rssi_24ghz_threshold");
        return parseLongOrNull(rssi24GHzThresholdString);
    }

    @Nullable
    public Long getRSSI5GHzThreshold() {
        final String rssi5GHzThresholdString = mParameters.get("cpe_rssi_5ghz_threshold");
        return parseLongOrNull(rssi5GHzThresholdString);
    }

    @NonNull
    @Override
    public EQService getService() {
        return EQService.SHOOTER;
    }

    /**
     * Returns a shooter step executor which can be used for executing this configuration.
     *
     */
    @NonNull
    @Override
    public EQBaseStepExecutor getStepExecutor(@NonNull Context context, @NonNull RetryPolicy retryPolicy, @NonNull PermissionChecker permissionChecker, @NonNull KpiAnonymousFilter kpiAnonymousFilter, @NonNull ManagerRegistry managerRegistry, @NonNull KpiProviderService kpiProviderService, @NonNull Looper handlerLooper) {
        // Keyed by hashCode(), so equal configs read and write the same persisted best server, and
        // any change to the hashed fields switches to a different record.
        final ServerStore serverPersistence = new ServerStore(context, "com.v3d.equalcore.best_score_server_prefs", hashCode());
        // Built from the store, candidates taken from the configured URLs, DNS resolution, a
        // best-server task, a scenario config derived from this step, and handlerLooper.
        final BestServerSelector baseServerSelector = new BestServerSelector(
                serverPersistence,
                new ServerCandidates(serverPersistence, (ArrayList<URL>) getUrls()),
                new DnsResolver(new HostResolver()),
                new BestServerTask(),
                new ShooterScenarioConfigFactory().create(null, getPortalUrl(), getUrls(), getMscoreModule(), getService(), getParameters()),
                handlerLooper
        );
        // The WifiManager is obtained through the application context.
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The scanner uses ScanCache.getInstance() instead of a new cache.
        final WifiAccessPointScanner wifiAccessPointScanner = new WifiAccessPointScanner(
                context,
                ScanCache.getInstance(),
                new ScanResultMapper(),
                wifiManager);

        // Each threshold passed here may be null when its parameter is absent or not a whole
        // number.
        GatewayKpiPartMapper gatewayKpiPartMapper = new GatewayKpiPartMapper(
                getRSSI24GHzThreshold(),
                getRSSI5GHzThreshold(),
                getPHYRate24GHzThreshold(),
                getPHYRate5GHzThreshold());

        // A fresh InternalCounters per call; the post-processor receives only its getCounterK()
        // value.
        InternalCounters internalCounters = new InternalCounters();
        // Every call yields a new executor with newly built collaborators around this config and
        // the given services.
        return new ShooterStepExecutor(
                context,
                this,
                kpiAnonymousFilter,
                retryPolicy,
                managerRegistry,
                kpiProviderService,
                handlerLooper,
                baseServerSelector,
                new ConnectionTypeMapper(),
                new ShooterKpiPartFactory(),
                wifiAccessPointScanner,
                new KpiPostProcessorEngine(
                        internalCounters.getCounterK(),
                        context,
                        kpiAnonymousFilter,
                        managerRegistry),
                        gatewayKpiPartMapper);
    }

    @Override
    public int getSocketsNumber() {
        return parseIntOr(mParameters.get("nbsocket"), 1);
    }

    @Override
    public int getTimeoutInMilliseconds() {
        // Reads "timeout" with a default of 180000 ms, that is 3 minutes.
        return parseIntOr(mParameters.get("timeout"), 180000);
    }

    @Override
    public int getType() {
        // The type comes from "da_service" and defaults to 1 when that key is missing or not an
        // integer.
        return parseIntOr(mParameters.get("da_service"), 1);
    }

    @NonNull
    @Override
    public List<URL> getUrls() {
        return mUrls;
    }

    @Override
    public long getVolumeInBytes() {
        // Volume is 0 when "volume" is absent or not a whole number.
        return parseLongOr(mParameters.get("volume"), 0L);
    }

    /**
     * Falls back to WiFiChannels.channels5GhzAll only for a missing or empty value. A value that
     * fails to parse gives a partial or empty set, not the fallback.
     */
    @NonNull
    public Set<Integer> getWifiChannels() {
        final String wifiChannelsEncodedList = mParameters.get("wifichannels");
        if (wifiChannelsEncodedList == null || wifiChannelsEncodedList.isEmpty()) {
            return WiFiChannels.channels5GhzAll;
        }
        return parseWifiChannels(wifiChannelsEncodedList);
    }

    /**
     * The same four fields as equals, combined with multiplier 31, with URLs hashed by text. Equal
     * configs therefore share a hash and thus a ServerStore key.
     */
    @Override
    public int hashCode() {
        int result = mUrlsString.hashCode();
        result = 31 * result + mParameters.hashCode();
        result = 31 * result + (mScoreModule != null ? mScoreModule.hashCode() : 0);
        result = 31 * result + (mPortalUrl != null ? mPortalUrl.toExternalForm().hashCode() : 0);
        return result;
    }

    /**
     * Download when "da_direction" is missing or exactly "2"; any other text, for example "1",
     * means upload.
     */
    @Override
    public boolean isDownload() {
        final String directionString = mParameters.get("da_direction");
        return directionString == null || "2".equals(directionString);
    }

    public boolean shouldStartCPEScan() {
        final String cpeScanString = mParameters.get("cpescan");
        // The CPE scan runs only for "true" in any letter case.
        return parseBooleanOr(cpeScanString, false);
    }

    public boolean shouldStartScan() {
        final String scanString = mParameters.get("wifiscan");
        // A Wi-Fi scan starts for "true" in any letter case or for exactly "yes"; "YES" or "1"
        // give false.
        return parseBooleanOr(scanString, false) || "yes".equals(scanString);
    }

    /**
     * Boolean.parseBoolean never throws and maps null and every text other than "true" (ignoring
     * case) to false.
     */
    private boolean parseBooleanOr(@Nullable String value, boolean defaultValue) {
        boolean returnValue = defaultValue;
        try {
            returnValue = Boolean.parseBoolean(value);
        } catch (Exception e) {
            // Just swallow the exception, we will return the default value
        }
        return returnValue;
    }

    /**
     * Null, blank, decimal or out-of-range text makes Integer.parseInt throw, and defaultValue is
     * then returned. For example "1" gives 1, while "1.0" gives the default.
     */
    private int parseIntOr(@Nullable String value, int defaultValue) {
        int returnValue = defaultValue;
        try {
            returnValue = Integer.parseInt(value);
        } catch (Exception e) {
            // Just swallow the exception, we will return the default value
        }
        return returnValue;
    }

    @NonNull
    private Set<Integer> parseWifiChannels(@NonNull String wifiChannelsEncodedList) {
        // The TreeSet returns channels in ascending order without duplicates: "2462,2437,2462"
        // gives [2437, 2462].
        final Set<Integer> wifiChanelsList = new TreeSet<>();
        try {
            // The value is URL-encoded
            String wifiChannelsDecoded = URLDecoder.decode(wifiChannelsEncodedList, "UTF-8");
            final String[] wifiChannelArray = wifiChannelsDecoded.split(",");
            for (String wifiChannelString : wifiChannelArray) {
                // trim in case of something like 2437, 2442
                wifiChanelsList.add(Integer.parseInt(wifiChannelString.trim()));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            EQLog.e("V3D-EQ-CONFIG", e.getMessage());
        }
        return wifiChanelsList;
    }

    /**
     * "1048576" gives 1048576L, while null or text such as "1MB" give defaultValue.
     */
    private long parseLongOr(@Nullable String value, long defaultValue) {
        long returnValue = defaultValue;
        try {
            returnValue = Long.parseLong(value);
        } catch (Exception e) {
            // Just swallow the exception, we will return the default value
        }
        return returnValue;
    }

    @Override
    public boolean requiresNetwork() {
        // A shooter step always requires network access.
        return true;
    }
}
