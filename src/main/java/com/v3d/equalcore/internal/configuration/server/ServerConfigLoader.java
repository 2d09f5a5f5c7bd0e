/*
 * Fetches the server configuration over HTTP, saves the returned body to a timestamped XML file in
 * the app's files directory, and parses that file into a ServerConfiguration. load builds a
 * ConfigurationRequestParams from the ServerConnectionInfo, the PendingKpiStore count, the
 * optional GPS fix, the advertising id when the KpiAnonymousFilter allows it, and the optional
 * last-configuration pair, then calls sendRequest. sendRequest turns an error response into an
 * EQTechnicalException and a 304 into null, which load passes on as null. All fields are set once
 * in the constructors and only read afterwards.
 */
package com.v3d.equalcore.internal.configuration.server;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.util.Pair;

import com.v3d.android.library.core.anonymous.AnonymousFilter;
import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.location.advertising.AdvertisingIdHelper;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.configuration.server.model.ServerConfiguration;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.ConfigurationWebService;
import com.v3d.equalcore.internal.webservice.endpoint.ConfigurationWebService.ConfigurationRequestParams;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.spooler.PendingKpiStore;
import com.v3d.equalcore.internal.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Implementation of the {@link ConfigLoader} used to load configurations from the server
 */
public class ServerConfigLoader extends ConfigLoader {

    /**
     * Config Web service
     */
    private final ConfigurationWebService httpClient;

    /**
     * The detected transition id and the parameters of the last configuration
     */
    @Nullable
    private final Pair<Integer, ServerConfigParams> lastConfigPair;

    /**
     * Configuration server info
     */
    @NonNull
    private final ServerConnectionInfo serverInfo;

    /**
     * Pending KPI store
     */
    @NonNull
    private final PendingKpiStore settings;

    /**
     * advertising Id anonymous filter
     */
    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    /**
     * Advertising Id helper instance
     */
    @NonNull
    private final AdvertisingIdHelper advertisingIdHelper;

    /**
     * Public constructor
     *
     * @param context             the android application context
     * @param serverInfo          the server
     * @param lastConfigPair      the detected transition id and the last configuration parameters
     */
    public ServerConfigLoader(
            @NonNull final Context context,
            @NonNull final ServerConnectionInfo serverInfo,
            @NonNull DefaultConfig defaultConfig,
            @Nullable final Pair<Integer, ServerConfigParams> lastConfigPair,
            @NonNull final LicenseManager licenseManager,
            @NonNull final PendingKpiStore settings,
            @NonNull final KpiAnonymousFilter anonymousFilter) {

        // Configuration service
        this(
                context,
                new ConfigurationWebService(serverInfo.getUrl(), defaultConfig, licenseManager.getDqaStore()),
                new ConfigServerParser(),
                serverInfo,
                lastConfigPair,
                settings,
                anonymousFilter
        );
    }

    /**
     * Visible constructor
     *
     * @param context             the android application context
     * @param httpClient          the server client used to send the request
     * @param parser              the parser used to read the configuration file
     */
    @VisibleForTesting
    ServerConfigLoader(
            @NonNull final Context context,
            @NonNull final ConfigurationWebService httpClient,
            @NonNull final ConfigServerParser parser,
            @NonNull final ServerConnectionInfo serverInfo,
            @Nullable final Pair<Integer, ServerConfigParams> lastConfigPair,
            @NonNull final PendingKpiStore settings,
            @NonNull final KpiAnonymousFilter anonymousFilter) {

        // The parent keeps the context, which load reads back through getContext() for the files
        // directory and the advertising id lookup.
        super(context, parser);

        this.httpClient = httpClient;

        this.lastConfigPair = lastConfigPair;
        this.serverInfo = serverInfo;
        this.settings = settings;
        this.anonymousFilter = anonymousFilter;

        // Built here rather than passed in, so callers of either constructor cannot supply their
        // own helper.
        advertisingIdHelper = new AdvertisingIdHelper();
    }

    /**
     * Returns the response body, or null when the server answers 304 Not Modified; useCache goes
     * unchanged to fetchConfiguration. The error check runs before the 304 check, so a response
     * that isError() reports is never treated as not modified.
     */
    @VisibleForTesting
    @Nullable
    InputStream sendRequest(@NonNull final ConfigurationRequestParams params, boolean useCache) throws EQTechnicalException, IOException {

        // Fetch configuration
        WebServiceResponse response = httpClient.fetchConfiguration(useCache, params);

        // An error response aborts with code 5000 and the status in the message, for instance
        // "HTTP code error (500)", and the body is never opened.
        if (response.isError()) {
            throw new EQTechnicalException(5000, "HTTP code error (" + response.getStatusCode() + ")");
        }

        // 304 status code, don't download anything
        if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return null;
        }

        // Body stream of the response
        return response.openBodyStream();
    }

    /**
     * Returns the newly parsed configuration, or null on a 304. IOExceptions from the request, the
     * file write or the parse become EQTechnicalException 5000 "Network error"; an
     * EQTechnicalException from sendRequest passes through unchanged.
     */
    @Nullable
    @Override
    public ServerConfiguration load() throws EQTechnicalException {

        EQLog.d("EQ-CONFIG", "loadConfiguration()");

        try {

            // Prepare web service params
            ConfigurationRequestParams params = new ConfigurationRequestParams();
            // Each request field comes from serverInfo except pending KPIs, which is the store's
            // count at the time of this call.
            params.setDqaInstallationDirectory(serverInfo.getName())
                    .setScenarioVersion(serverInfo.getTimestamp())
                    .setScenarioId(serverInfo.getAttempts())
                    .setDqaVersion(serverInfo.getPort())
                    .setDqaLog(serverInfo.getTimeout())
                    .setActive(serverInfo.isRoaming())
                    .setClusterStatus(serverInfo.getClusterStatus())
                    .setGroupId(serverInfo.getRetryLimit())
                    .setPendingKpis(settings.getPendingCount());
            // Set the current GPS coordinates
            EQGpsKpiPart gpsPart = serverInfo.getGpsPart();
            // Position fields are sent only when a GPS fix exists; the time is divided by 1000, so
            // 5000 becomes 5.
            if (gpsPart != null) {
                params.setLatitudePosition(gpsPart.getLatitude())
                        .setLongitudePosition(gpsPart.getLongitude())
                        .setTimestampPosition(gpsPart.getTime() / 1000);
            }
            // The advertising id is looked up only when ADVERTISING_ID need not be anonymous;
            // otherwise the field stays unset.
            if (!anonymousFilter.shouldBeAnonymous(AnonymousFilter.ADVERTISING_ID)) {
                params.setAdvertisingId(advertisingIdHelper.getAdvertisingId(getContext()));
            }

            // Device and SIM fields are sent only when the pair exists and carries a transition
            // id, so a pair with a null first element contributes nothing even if its second is
            // set.
            if (lastConfigPair != null) {
                // Set the detected transition id
                Integer detectedTransition = lastConfigPair.first;
                if (detectedTransition != null) {
                    params.setDetectedTransitionId(detectedTransition);

                    // Set device information
                    ServerConfigParams lastConfig = lastConfigPair.second;
                    if (lastConfig != null) {
                        params.setOsVersion(lastConfig.getNetworkName())
                                .setManufacturer(lastConfig.getClusterId())
                                .setModel(lastConfig.getUrl())
                                .setAgentVersion(lastConfig.getLabel());

                        // Set SIM information
                        if (!lastConfig.getPairs().isEmpty()) {
                            // Only element 0 is used, first value as MCC and second as MNC; the
                            // isEmpty check keeps get(0) from throwing, and a null entry leaves
                            // the SIM fields unset.
                            final Pair<Integer, Integer> simPair = lastConfig.getPairs().get(0);
                            if (simPair != null) {
                                params.setSimMcc(simPair.first)
                                        .setSimMnc(simPair.second);
                            }
                        }
                    }
                }
            }

            // Performs request
            InputStream inputStream = sendRequest(params, serverInfo.getTimestamp() != -1 && serverInfo.isSecure());
            // The cache is requested only when the timestamp is not -1 and the secure flag is set;
            // timestamp -1 with secure true still sends useCache=false. A null stream means 304.
            if (inputStream != null) {
                // Path of the downloaded file
                long timestamp = System.currentTimeMillis();
                // One millisecond value names the file and becomes the reception date, so a load
                // at 1700000 writes com.v3d.eqcore.config_1700000.xml and records 1700000.
                String filePath = getFilesDirectory(getContext()) + "/com.v3d.eqcore.config_" + timestamp + ".xml";
                File file = new File(filePath);

                // Write stream into a temporary file
                FileUtils.writeStreamToFile(inputStream, new File(filePath));

                // Parse file content
                final ServerConfiguration serverConfiguration = parseStream(new FileInputStream(file));

                // Set the reception date and the download path
                serverConfiguration.mConfigReceptionDate = timestamp;
                // Both values are set after parsing rather than read from the file content.
                serverConfiguration.mPath = filePath;

                return serverConfiguration;
            }
        } catch (IOException e) {
            EQLog.d("EQ-CONFIG", e, "");
            throw new EQTechnicalException(5000, "Network error", e);
        }

        // Reached only when sendRequest returned null, that is on a 304 answer.
        return null;
    }
}
