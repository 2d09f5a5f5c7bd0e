/*
 * Reads the raw resource named equalone_config as one JSON object while the constructor runs, and
 * stores each setting in a final field that a getter returns. The constructor opens the resource
 * with openConfigStream, parses it with parseJson, checks four mandatory keys with requireKeys,
 * then reads every other key with its own default. If the resource is missing, the constructor
 * logs an error and uses an empty object, and the baseUrl step then throws. The cluster id
 * provider is mapped from an integer and the running OS level by resolveClusterIdProvider. Only
 * the certificate pin is validated later, each time its getter is called.
 */
package com.v3d.equalcore.internal.configuration.customer;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.exception.EQFunctionalException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultConfig {
    private final static String TAG = "DefaultConfig";

    @NonNull
    private final URL baseUrl;
    @NonNull
    private final String folder;

    private final boolean anonymous;
    private final boolean dataCollect;

    private final boolean batteryProtection;
    private final boolean persistDataInIdleMode;
    private final boolean reportCrash;
    private final boolean httpEncryption;
    private final boolean kpiCompression;
    private final boolean bestUserTechno;
    /**
     * Stored exactly as read; its format is checked only when getCertificatePin is called, so a
     * bad pin does not stop construction.
     */
    private final String certificatePinning;
    /**
     * Already adjusted for the OS level during construction, so it can differ from the configured
     * multiapp value: IMEI becomes SSAID from Android 10 on.
     */
    @NonNull
    private final ClusterIdProvider clusterIdProvider;
    /**
     * Holds only the non-empty names from the nonAnonymizedFields array; it is an empty list, not
     * null, when the key is absent.
     */
    private final List<String> nonAnonymizedFields;
    private final String broadcastReceiverClassName;
    private final int configurationVersion;

    private final boolean userInterfaceCube;

    private final boolean foregroundNotification;
    private final boolean hiddenDisableIP;
    private final boolean hiddenDisableCertificateValidation;
    /**
     * Null means the gateways key was absent, while an empty list means the array held no
     * non-empty host.
     */
    @Nullable
    private final List<String> gateways;


    /**
     * Every failure throws out of the constructor, so no half-filled instance is ever returned:
     * malformed JSON, a missing mandatory key or a baseUrl that cannot be built.
     */
    public DefaultConfig(Context context) {

        InputStream configStream = openConfigStream(context);

        JSONObject config;

        // The mandatory keys are enforced only when the file exists. Without the file, the empty
        // object makes the baseUrl step below throw instead.
        if (configStream != null) {
            config = parseJson(configStream);
            requireKeys(config, "anonymous", "folder", "dataCollect", "baseUrl");
        } else {
            EQLog.e(TAG, "Missing default config file");
            config = new JSONObject();
        }

        // URL throws MalformedURLException for a null or protocol-less spec, so a missing or
        // invalid baseUrl ends here as an unchecked IllegalArgumentException.
        try {
            this.baseUrl = new URL(config.optString("baseUrl", null));
        } catch (MalformedURLException mue) {
            throw new IllegalArgumentException("Malformed URL provided in file equalone_config");
        }
        this.folder = config.optString("folder", null);
        this.anonymous = config.optBoolean("anonymous", false);
        this.dataCollect = config.optBoolean("dataCollect", false);

        // Because the baseUrl step throws when there is no file, the defaults from here on only
        // apply to optional keys that an existing file leaves out.
        this.batteryProtection = config.optBoolean("batteryProtection", true);
        this.persistDataInIdleMode = config.optBoolean("persistDataInIdleMode", false);
        this.reportCrash = config.optBoolean("reportCrash", true); // enable by default for crash reports
        this.httpEncryption = config.optBoolean("httpEncryption", false);
        this.kpiCompression = config.optBoolean("kpiCompression", false);
        this.bestUserTechno = config.optBoolean("bestUserTechno", false);

        this.certificatePinning = config.optString("certificatePinning");

        // The default is the ordinal of DISABLED, so an absent multiapp key resolves to DISABLED.
        // The SDK level is passed in so that the IMEI case can be redirected.
        this.clusterIdProvider = resolveClusterIdProvider(config.optInt("multiapp", ClusterIdProvider.DISABLED.ordinal()), Build.VERSION.SDK_INT);

        this.nonAnonymizedFields = new ArrayList<>();
        JSONArray nonAnonymizedFieldsArray = config.optJSONArray("nonAnonymizedFields");
        if (nonAnonymizedFieldsArray != null) {
            for (int i = 0; i < nonAnonymizedFieldsArray.length(); i++) {
                String fieldName = nonAnonymizedFieldsArray.optString(i);
                // Empty entries are skipped, so an array of "a", "" and "b" stores two names.
                if (fieldName != null && !fieldName.isEmpty()) {
                    this.nonAnonymizedFields.add(fieldName);
                }
            }
        }

        this.broadcastReceiverClassName = config.optString("broadcastReceiverClassName", "com.v3d.equalone.app.receiver.SDKBroadcastReceiver");

        // Set default configuration version to -1
        this.configurationVersion = config.optInt("configurationVersion", -1);

        config.optBoolean("alertingCube", true);
        this.userInterfaceCube = config.optBoolean("userInterfaceCube", true);

        this.foregroundNotification = config.optBoolean("foregroundNotification", false);
        this.hiddenDisableIP = config.optBoolean("hiddenDisableIP", false);
        this.hiddenDisableCertificateValidation = config.optBoolean("hiddenDisableCertificateValidation", false);

        // A list is built only when the key is present, which keeps an absent key (null) distinct
        // from a present but empty array.
        JSONArray gatewaysArray = config.optJSONArray("gateways");
        if (gatewaysArray != null) {
            List<String> gateways = new ArrayList<>();
            for (int i = 0; i < gatewaysArray.length(); i++) {
                String host = gatewaysArray.optString(i);
                if (host != null && !host.isEmpty()) {
                    gateways.add(host);
                }
            }
            this.gateways = gateways;
        } else {
            this.gateways = null;
        }

    }

    /**
     * Presence is tested with has() only, so a key whose value is JSON null still passes. The
     * first missing key, in argument order, is the one reported.
     */
    void requireKeys(JSONObject config, String... keys) {
        for (String key : keys) {
            if (!config.has(key)) {
                throw new IllegalStateException("Missing value: " + key + " in file :equalone_config");
            }
        }
    }

    /**
     * Never null after construction, because the constructor throws when the URL cannot be built.
     */
    @NonNull
    public URL getBaseUrl() {
        return baseUrl;
    }

    @NonNull
    public String getCertificatePin() throws EQFunctionalException {
        // Accepts only "sha1/" followed by base64 characters in groups of four, with an optional
        // padded final group. For example, sha1/AbCd passes, while sha256/AbCd or a null pin
        // throws code 17002. The check runs on every call and is not cached.
        if (certificatePinning == null || !certificatePinning.matches("^sha1\\/(?:[A-Za-z0-9+\\/]{4})*(?:[A-Za-z0-9+\\/]{2}=|[A-Za-z0-9+\\/]{3}=)?$")) {
            throw new EQFunctionalException(17002, "The certificate pin is null or not valid: " + certificatePinning);
        }
        return certificatePinning;
    }

    @NonNull
    public ClusterIdProvider getClusterIdProvider() {
        return clusterIdProvider;
    }

    public int getConfigurationVersion() {
        return configurationVersion;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getDataCollect() {
        return dataCollect;
    }

    @NonNull
    public String getFolder() {
        return folder;
    }

    /**
     * Null when gateways was not configured, so callers must check before iterating.
     */
    @Nullable
    public List<String> getGateways() {
        return gateways;
    }

    public String getBroadcastReceiverClassName() {
        return broadcastReceiverClassName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isBatteryProtection() {
        return batteryProtection;
    }

    public boolean isBestUserTechno() {
        return bestUserTechno;
    }

    public boolean isHiddenDisableCertificateValidation() {
        return hiddenDisableCertificateValidation;
    }

    public boolean isHiddenDisableIP() {
        return hiddenDisableIP;
    }

    public boolean isForegroundNotification() {
        return foregroundNotification;
    }

    public boolean isHttpEncryption() {
        return httpEncryption;
    }

    public boolean isKpiCompression() {
        return kpiCompression;
    }


    public boolean isPersistDataInIdleMode() {
        return persistDataInIdleMode;
    }

    public boolean isReportCrash() {
        return reportCrash;
    }

    public boolean isUserInterfaceCube() {
        return userInterfaceCube;
    }

    /**
     * Returns the instance's own list rather than a copy, so changes a caller makes are seen by
     * every later caller.
     */
    public List<String> getNonAnonymizedFields() {
        return nonAnonymizedFields;
    }

    /*
     ===== UTILS =================================================================================
     */

    /**
     * Parse json file
     *
     * @param stream stream to parse
     * @return filled object
     * @throws IllegalStateException when malformed json file
     */
    JSONObject parseJson(InputStream stream) {
        // Lines are joined without their terminators before the whole text is parsed as one
        // object.
        StringBuilder sb = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            String inputString;
            while ((inputString = br.readLine()) != null) {
                sb.append(inputString);
            }

            return new JSONObject(sb.toString());

        } catch (UnsupportedEncodingException e) {
            // An encoding failure yields an empty object, so requireKeys in the constructor then
            // throws for the first mandatory key, anonymous.
            EQLog.w(TAG, "Cannot read equalone_config(" + e + ")");
            return new JSONObject();
        } catch (JSONException | IOException je) {
            // Parse errors and read errors are both turned into the same unchecked exception,
            // which keeps only the message text.
            throw new IllegalStateException("Mal-formatted JSON " + je.getMessage());
        }
    }

    InputStream openConfigStream(Context context) {
        // Looks the name up as a raw resource in the app's own package. getIdentifier returns 0
        // when no such resource exists, and that case maps to null.
        int configId = context.getResources().getIdentifier("equalone_config", "raw", context.getPackageName());
        if (configId <= 0) {
            return null;
        } else {
            return context.getResources().openRawResource(configId);
        }
    }

    /**
     * Values below the ordinal of DISABLED, or equal to or above the number of constants, fall
     * back to DISABLED. IMEI with an osLevel of Q (29) or higher becomes SSAID, and any other
     * value returns the constant with that ordinal. For example, configValue equal to
     * values().length gives DISABLED, and the ordinal of IMEI with osLevel 28 gives IMEI.
     */
    @NonNull
    protected ClusterIdProvider resolveClusterIdProvider(int configValue, int osLevel) {
        if (configValue < ClusterIdProvider.DISABLED.ordinal() || configValue >= ClusterIdProvider.values().length) {
            return ClusterIdProvider.DISABLED;
        } else if (configValue == ClusterIdProvider.IMEI.ordinal() && osLevel >= Build.VERSION_CODES.Q) {
            // Fallback to SSAID from Android 10 on
            return ClusterIdProvider.SSAID;
        }
        return ClusterIdProvider.values()[configValue];
    }

}
