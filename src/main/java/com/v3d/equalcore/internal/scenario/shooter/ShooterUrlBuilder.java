/*
 * Builds the query URLs sent to a shooter server: a check URL per candidate server, an operation
 * URL and an update_result URL. Each uses the scheme and host of a server URL with the port from
 * ShooterScenarioConfig, and appends parameters taken from the constructor values and that config.
 * The session id and tmpid are fixed when the instance is created, so every URL from one instance
 * shares them. The update_result URL draws a fresh random value on each call. The operation and
 * update_result builders return null when the configured URL is absent or malformed.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.scenario.step.shooter.constants.ShooterUrlParams;
import com.v3d.equalcore.internal.utils.TimeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builder for URLs.
 *
 */
public class ShooterUrlBuilder implements ShooterUrlParams
{

    //  session Id
    @NonNull
    private final String sessionId;

    //  user Id
    @NonNull
    private final String userId;

    //  tmpid
    @NonNull
    private final String tmpId;

    //  request configuration
    @NonNull
    private final ShooterScenarioConfig params;

    //  group sent to the operation Url
    private final int group;

    //  the network type info
    @NonNull
    private final EQNetworkType networkType;

    //  the cellId info
    @NonNull
    private final String cellId;

    //  the wifi ssid info
    @NonNull
    private final String wifiSsid;


    /**
     * sessionId is userId, an underscore and the current epoch millis. A null cellId or wifiSsid
     * becomes an empty string, so da_cell then ends right after the colon.
     */
    public ShooterUrlBuilder(@NonNull String userId,
                             int group,
                             @NonNull ShooterScenarioConfig params,
                             @NonNull EQNetworkType networkType,
                             @Nullable Integer cellId,
                             @Nullable String wifiSsid) {

        this.userId = userId;
        this.group = group;
        this.params = params;
        this.sessionId = userId + "_" + System.currentTimeMillis();
        this.tmpId = String.valueOf(generateRandomId());

        this.networkType = networkType;
        this.cellId = (cellId != null) ? String.valueOf(cellId) : "";
        this.wifiSsid = (wifiSsid != null) ? wifiSsid : "";
    }

    private HashMap<String, String> buildCellParams()
    {
        HashMap<String, String> cellParams = new HashMap<>();

        //CELL PARAMS
        String cellRes = null;
        // getNorm() must not be null, since switching on a null enum throws NullPointerException.
        // Example: a 4G network with cellId 1234 gives the network key, a colon and 1234. Norms
        // not listed add no da_cell.
        EQNetworkDetailedGeneration norm = networkType.getNorm();
        switch (norm)
        {
            case NORM_2G:
            case NORM_2GP:
            case NORM_3G:
            case NORM_3GP:
            case NORM_4G:
            case NORM_4GP:
            case NORM_GSM:
                cellRes = networkType.getKey() + ":" + cellId;
                break;
            case WIFI:
                cellRes = networkType.getKey() + ":" + wifiSsid;
                break;
            default:
        }
        if (cellRes != null) {
            cellParams.put("da_cell", cellRes);
        }

        cellParams.put("uid", userId);
        // da_server is the configured single URL, or empty when none is set.
        cellParams.put("da_server", params.getSingleUrl() != null ? params.getSingleUrl().toExternalForm() : "");

        return cellParams;
    }

    private HashMap<String, String> buildGeneralParams()
    {
        // MANDATORY PARAMS
        HashMap<String, String> generalParams = new HashMap<>();
        generalParams.put("test", getTestType());
        generalParams.put("sid", sessionId);
        generalParams.put("uid", userId);
        generalParams.put("nbi", "no");
        generalParams.put("group", String.valueOf(group));

        //EXTRA NEW PARAMS
        generalParams.put("da_date", TimeUtils.formatIsoUtc(System.currentTimeMillis(), Locale.getDefault()));
        generalParams.put("da_server", params.getSingleUrl() != null ? params.getSingleUrl().toExternalForm() : "");

//      CELL PARAMS
        String cellRes = null;
        // Same da_cell rule as buildCellParams.
        EQNetworkDetailedGeneration norm = networkType.getNorm();
        switch (norm)
        {
            case NORM_2G:
            case NORM_2GP:
            case NORM_3G:
            case NORM_3GP:
            case NORM_4G:
            case NORM_4GP:
            case NORM_GSM:
                cellRes = networkType.getKey() + ":" + cellId;
                break;
            case WIFI:
                cellRes = networkType.getKey() + ":" + wifiSsid;
                break;
            default:
        }
        if (cellRes != null) {
            generalParams.put("da_cell", cellRes);
        }

        // multithreading and tmpid params
        if(this.params.getNbSocket() > 1) {
            // With more than one socket, tmpid is added as well. With one socket or fewer, only
            // multithreading=no is sent.
            generalParams.put("multithreading", "yes");
            generalParams.put("tmpid", tmpId);
        }
        else
            generalParams.put("multithreading", "no");

        return generalParams;
    }

    private String generateRandomId() {
        long random = 0;
        // Draws until the value is at least 1024. Math.random()*100000000 truncates to
        // 0..99999999, so the result lies in 1024..99999999. Example: 0.00001 gives 1000, below
        // 1024, so it draws again.
        while (random < 1024) {
            random = (long) (Math.random() * 100000000);
        }
        return String.valueOf(random);
    }

    /**
     * Build the URI used for a connection to a shooter server
     *
     * @param baseServer the shooter server
     * @return the complete URL used to connect to the server, or null if it could not be built
     */
    @Nullable
    public Uri buildUri(@NonNull URL baseServer) {
        // The base server's own port and path are replaced by the configured port and the check
        // path. The query holds only the cell params.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(baseServer.getProtocol())
                .encodedAuthority(baseServer.getHost() + ":" + params.getPort())
                .path("check");

        HashMap<String, String> initParamsMap = buildCellParams();
        appendParams(builder,initParamsMap);

        EQLog.d("SHOOTER_MSCORE", "URL final: " + builder.build().toString());

        try {
            return builder.build();
        } catch (UnsupportedOperationException ignored) {
        }
        return null;
    }

    /**
     * Build the operation URL with the general and the configured request parameters
     * @return the complete operation URL, or null if it could not be built
     */
    @Nullable
    String buildOperationUrl() {
        Uri.Builder builder = new Uri.Builder();
        // Without a configured URL, or with one that fails to parse, null is returned.
        if (params.getUrl() != null) {
            try {
                URL url = new URL(params.getUrl());

                builder.scheme(url.getProtocol())
                        .encodedAuthority(url.getHost() + ":" + params.getPort())
                        .path("operation");
                HashMap<String, String> generalParamsMap = buildGeneralParams();
                appendParams(builder,generalParamsMap);

                // General params come first, then the filtered config params. appendQueryParameter
                // adds rather than replaces, so a key present in both maps appears twice.
                HashMap<String, String> initParamsMap = filterParams(params.getParams());
                appendParams(builder,initParamsMap);

                EQLog.d("SHOOTER_MSCORE", "URL final: " + builder.build().toString());
                try {
                    return builder.build().toString();
                } catch (UnsupportedOperationException ignore) {
                }
            } catch (MalformedURLException ignore) {
            }
        }
        return null;
    }

    @NonNull
    String getSessionId() {
        return sessionId;
    }

    String getTestType() {
        String direction = params.isIncoming() ? "DL" : "UL";
        // Example: daService 2 on an outgoing test gives flashtestUL. Service 4 returns score with
        // no direction.
        switch (params.getDaService()) {
            case 1:
                return "shooter" + direction;
            case 2:
                return "flashtest" + direction;
            case 3:
                return "packetloss" + direction;
            case 4:
                return "score";
            default:
                return "unknown" + direction;
        }
    }

    @Nullable
    String buildUpdateResultUrl() {
        Uri.Builder builder = new Uri.Builder();
        if (params.getUrl() != null) {
            try {
                URL url = new URL(params.getUrl());
                builder.scheme(url.getProtocol())
                        .encodedAuthority(url.getHost() + ":" + params.getPort())
                        .path("update_result");

                builder.appendQueryParameter("uid", userId);
                builder.appendQueryParameter("sid", sessionId);
                // A new random value on every call, unlike tmpid, which is fixed per instance.
                builder.appendQueryParameter("random", String.valueOf(generateRandomId()));

                // multithreading and tmpid params
                if(this.params.getNbSocket() > 1) {
                    // Unlike the operation URL, nothing about multithreading is sent with one
                    // socket or fewer.
                    builder.appendQueryParameter("multithreading", "yes");
                    builder.appendQueryParameter("tmpid", tmpId);
                }

                EQLog.d("SHOOTER_MSCORE", "URL final: " + builder.build().toString());
                try {
                    return builder.build().toString();
                } catch (UnsupportedOperationException ignore) {
                }
            } catch (MalformedURLException ignore) {
            }
        }
        return null;
    }

    private HashMap<String, String> filterParams(@NonNull HashMap<String, String> params) {
        // Works on a copy, so the config's own map keeps every key.
        HashMap<String, String> copy = new HashMap<>(params);

        // Attributes listed in REMOVE_PARAMS
        copy.keySet().removeAll(REMOVE_PARAMS);

        // Outgoing request doesn't need the volume parameter
        if (!this.params.isIncoming())
            copy.remove("volume");

        // Service 4 is the score test in getTestType, and its URL drops timeout.
        if (this.params.getDaService() == 4)
            copy.remove("timeout");

        return copy;
    }

    @NonNull
    private Uri.Builder appendParams(@NonNull Uri.Builder builder, @NonNull HashMap<String, String> params) {
        // HashMap iteration order is unspecified, so query parameters can come out in any order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder;
    }
}
