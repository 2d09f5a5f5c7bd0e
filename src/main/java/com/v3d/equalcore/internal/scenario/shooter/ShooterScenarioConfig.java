/*
 * Holds a shooter scenario's target URLs, an optional end id, the target service and a map of
 * string parameters. Most getters read one key from that map and parse it, falling back to a fixed
 * default when the key is missing or its text does not parse, so callers never see a parse
 * exception. equals and hashCode use the same six fields, so configs built from equal inputs
 * compare equal and hash alike.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class ShooterScenarioConfig {
    @Nullable
    private final String url;
    /**
     * Raw settings behind the typed getters; each getter looks its key up on every call, so
     * nothing parsed is cached.
     */
    @NonNull
    private final HashMap<String, String> params;
    @NonNull
    private final EQService service;
    @NonNull
    private final ArrayList<URL> urls;
    @Nullable
    private final Integer endId;
    @Nullable
    protected final URL singleUrl;

    public ShooterScenarioConfig(@Nullable String url, @Nullable URL singleUrl, @NonNull ArrayList<URL> urls, @Nullable Integer endId, @NonNull EQService targetService, @NonNull HashMap<String, String> params) {
        this.url = url;
        this.singleUrl = singleUrl;
        this.endId = endId;
        this.service = targetService;
        this.params = params;
        this.urls = urls;
    }

    @Nullable
    public Integer getEndId() {
        return endId;
    }

    @Nullable
    public URL getSingleUrl() {
        return singleUrl;
    }

    @NonNull
    public EQService getService() {
        return service;
    }

    @NonNull
    public HashMap<String, String> getParams() {
        return params;
    }

    public int getDaService() {
        return parseIntOrDefault(params.get("da_service"), 1);
    }

    public long getVolume() {
        // The default 0x7FFFFFFF is Integer.MAX_VALUE widened to long, returned when volume is
        // absent or not a number.
        return parseLongOrDefault(params.get("volume"), 0x7FFFFFFF);
    }

    public long getCpePhyRate24GhzThreshold() {
        return parseLongOrDefault(params.get("cpe_phy_rate_24ghz_threshold"), 30);
    }

    public long getCpePhyRate5GhzThreshold() {
        return parseLongOrDefault(params.get("cpe_phy_rate_5ghz_threshold"), 40);
    }

    public int getCiRssi24GhzThreshold() {
        return parseIntOrDefault(params.get("ci_rssi_24ghz_threshold"), -70);
    }

    public int getCiRssi5GhzThreshold() {
        return parseIntOrDefault(params.get("ci_rssi_5ghz_threshold"), -70);
    }

    public boolean isWifiScanEnabled() {
        return parseBooleanOrDefault(params.get("wifiscan"), false);
    }

    public int getNbSocket() {
        return parseIntOrDefault(params.get("nbsocket"), 1);
    }

    /**
     * Any value other than exactly "2", for example "1" or " 2", counts as outgoing.
     */
    public boolean isIncoming() {
        String direction = params.get("da_direction");
        // incoming when the direction is unset or "2"
        return direction == null || "2".equals(direction);
    }

    @NonNull
    public EQDirection getDirection() {
        return isIncoming() ? EQDirection.INCOMING : EQDirection.OUTGOING;
    }

    public boolean isLogsEnabled() {
        return parseBooleanOrDefault(params.get("logs"), false);
    }

    public int getLogsExtraTime() {
        return parseIntOrDefault(params.get("logsextratime"), 0);
    }

    public int getPort() {
        return parseIntOrDefault(params.get("port"), 80);
    }

    public int getPostTimeout() {
        return parseIntOrDefault(params.get("posttimeout"), 30000);
    }

    /**
     * Scoring reads emodel_duration with a default of 10000; every other service reads timeout
     * with a default of 180000.
     */
    public int getTimeoutMs() {
        switch (service) {
            case SCORING:
                return parseIntOrDefault(params.get("emodel_duration"), 10000);
            default:
                return parseIntOrDefault(params.get("timeout"), 180000);
        }
    }

    @Nullable
    public String getUrl() {
        return url;
    }

    @NonNull
    public ArrayList<URL> getUrls() {
        return urls;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text and on
     * values outside the int range; the catch turns each case into the default, so "abc" and
     * "3000000000" both give defaultValue.
     */
    private int parseIntOrDefault(@Nullable String str, int defaultValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            // nothing to do
        }
        return defaultValue;
    }

    /**
     * Same fallback as parseIntOrDefault but over the long range, so "3000000000" parses here.
     */
    private long parseLongOrDefault(@Nullable String str, long defaultValue) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            // nothing to do
        }
        return defaultValue;
    }

    private boolean parseBooleanOrDefault(@Nullable String str, boolean defaultValue) {
        // Only the exact lowercase strings "true" and "yes" give true; a present but different
        // value such as "TRUE" or "1" gives false, not the default.
        return str == null?defaultValue:"true".equals(str)||"yes".equals(str);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of a subclass never equals a
        // ShooterScenarioConfig, even with identical fields.
        if (o == null || ShooterScenarioConfig.class != o.getClass()) return false;

        ShooterScenarioConfig that = (ShooterScenarioConfig) o;

        if (url != null ? !url.equals(that.url) : that.url != null) return false;
        if (!urls.equals(that.urls)) return false;
        if (!params.equals(that.params)) return false;
        if (endId != null ? !endId.equals(that.endId) : that.endId != null) return false;
        if (singleUrl != null ? !singleUrl.equals(that.singleUrl) : that.singleUrl != null)
            return false;
        return service == that.service;
    }

    @Override
    public int hashCode() {
        // Folds each field compared in equals with the multiplier 31, treating null fields as 0.
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + urls.hashCode();
        result = 31 * result + params.hashCode();
        result = 31 * result + (endId != null ? endId.hashCode() : 0);
        result = 31 * result + (singleUrl != null ? singleUrl.hashCode() : 0);
        result = 31 * result + service.hashCode();
        return result;
    }
}
