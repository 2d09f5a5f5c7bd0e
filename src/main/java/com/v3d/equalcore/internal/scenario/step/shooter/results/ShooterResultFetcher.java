/*
 * Sends test results to a results URL over HTTP and turns the outcome into a ResultResponse state.
 * Both public methods build a new OkHttpClient per call, with the given timeout in milliseconds
 * applied to connect, read and write. They send a POST made of a header row, the data and an
 * "ENDOFPOST" marker when there is data, and a plain GET otherwise. A 2xx reply with an mScoreURL
 * header gives OK with the body, a 2xx reply without it gives MISSING_MSCORE_HEADER, status 530
 * gives NO_RESULTS_FOUND, other statuses give HTTP_ERROR, and IOExceptions give CONNECTION_TIMEOUT
 * or CONNECTION_EXCEPTION.
 */
package com.v3d.equalcore.internal.scenario.step.shooter.results;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dynatrace.android.callback.OkCallback;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.KpiSnapshot;
import com.v3d.equalcore.internal.scenario.kpi.postprocessing.SampleResultCodec;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * This class handle the response about results of the test
 *
 */
public final class ShooterResultFetcher {

    /**
     * Serializes the KpiSnapshot list into the text that follows the header row; it is created
     * once per fetcher and reused on every fetchResults call.
     */
    @NonNull
    private final SampleResultCodec resultFormatter;
    /**
     * Parsed once for all instances and used as the content type of every POST body built by
     * either method.
     */
    private static final MediaType mediaType = MediaType.parse("application/txt; charset=utf-8");

    /**
     * Constructor
     */
    public ShooterResultFetcher() {
        resultFormatter = new SampleResultCodec();
    }

    /**
     * Gets results.
     *
     * @param mScoreURL mScoreURL
     * @param samples List of KpiSnapshot
     * @param timeout timeout
     * @return results obtained from mScoreURL
     */
    public @NonNull ResultResponse fetchResults(@Nullable String mScoreURL, @NonNull List<KpiSnapshot> samples, long timeout) {

        // Wrong parameters
        if (mScoreURL == null) {
            // A null URL returns at once, before anything is logged or any client is built.
            return new ResultResponse(ResultResponse.State.WRONG_PARAMETERS);
        }
        EQLog.d("MSCORE-SHOOTER", mScoreURL);
        // Build Http request
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        // Assigned on exactly one branch: a POST when there is data to send, otherwise a GET to
        // the same URL.
        final Request request;
        // An empty sample list sends no body at all, so the server is only queried and nothing is
        // uploaded.
        if (samples.size() > 0) {
            final StringBuilder sb = new StringBuilder();
            // Builds one line of semicolon-separated column names ended by a newline; the
            // serialized samples are appended directly after it.
            sb.append("IFS;" + "TIME_ELAPSED_MS;" +
                    "THROUGHPUT_KBPS;" + "GPS_LAT;" + "GPS_LONG;" + "GPS_RADIUS;" + "VERSION;" +
                    "NETSTAT;" + "DATASTATE;" + "MCC;" + "MNC;" + "CID;" + "LAC;" + "BEARER;" + "PSC;" + "RSSI;" + "RSSI_RAW;" + "CQI;" + "RSRP;" + "RSRP_RAW;" + "RSRQ;" + "RSRQ_RAW;" + "SNR;" + "SNR_RAW;" + "IP;" + "IMSI;" + "WIFI_STATE;" +
                    "WIFI_SSID;" + "WIFI_BSSID;" + "WIFI_FREQ;" + "WIFI_SPEED;" + "WIFI_RSSI;" + "IMEI;" +
                    "GPS_LAT;" + "GPS_LONG;" + "GPS_RADIUS;" + "GPS_TIMESTAMP;" + "DATE_ISO;" +
                    "RADIO_RNC;" + "RADIO_TIMING_ADVANCE;" + "RADIO_BAND;" + "RADIO_BANDWIDTH;" + "RADIO_EARFCN;" + "RADIO_DISTANCE;" + "RADIO_API;" + "5GHZ_COMPATIBLE;" +
                    "WIFI_BANDWIDTH;" + "WIFI_CHANNEL;" + "WIFI_SCAN_DETECTED;" + "WIFI_DISTANCE;" + "#CONCURRENT_APS;" + "BEST_CHANNEL;" + "BEST_CONCURRENT_AP_RSSI;" + "#FREE_5GHZ_CHANNELS;" + "WIFI_5GHZ_BEST_CHANNEL_MARGIN;" + "DUAL_BAND;" + "WORST_INTERFERER_MARGIN;" + "#24GHZ_APS;" + "#5GHZ_APS;" + "#SINR_INTERFERING_APS;" + "#RSSI_INTERFERING_APS;" + "#REPEATERS;" + "#24GHZ_REPEATERS;" + "#5GHZ_REPEATERS;" + "BEST_REPEATER_MARGIN;" +
                    "SERIAL_NUMBER;" + "MODEL;" + "FIRMWARE_VERSION;" + "FIXED_LINE_TECHNO;" + "RX_BANDWIDTH;" + "TX_BANDWIDTH;" + "RX_LOAD;" + "TX_LOAD;" + "RX_LINE_SPEED;" + "TX_LINE_SPEED;" + "#RX_PACKETS_ERRORS;" + "#TX_PACKETS_ERRORS;" + "#RX_PACKETS_DISCARDS;" + "#TX_PACKETS_DISCARDS;" + "PRIMARY_DNS_SERVER;" + "SECONDARY_DNS_SERVER;" + "MEMORY_LOAD;" + "AGENT_UPTIME;" + "#REBOOT_NUMBER;" + "AGENT_RSSI;" + "AGENT_RATE;" + "AGENT_MCS;" + "AGENT_BAND;" + "IP_ADDRESS;" + "CPU_LOAD;" + "#LOCAL_CRC;" + "#REMOTE_CRC;" + "#LOCAL_HEC;" + "#REMOTE_HEC;" + "#ACTIVE_DEVICES;" + "#WIFI_DEVICES;" + "#5GHZ_DEVICES;" + "#ETHERNET_DEVICES;" + "#PLC_DEVICES;" + "#24GHZ_LOW_RSSI;" + "#24GHZ_GOOD_RSSI_BAD_RATE;" + "#5GHZ_LOW_RSSI;" + "#5GHZ_GOOD_RSSI_LOW_RATE;" + "RESERVED;").append("\n");

            // The end marker is appended right after the codec output, with no separator added
            // here.
            sb.append(resultFormatter.serialize(samples)).append("ENDOFPOST");
            final RequestBody body = RequestBody.create(mediaType, sb.toString());
            request = new Request.Builder().url(mScoreURL).post(body).build();
        } else {
            request = new Request.Builder().url(mScoreURL).build();
        }
        try {
            // Runs the call synchronously through OkCallback.execute, so the calling thread
            // blocks; with a timeout of 10000, each of connect, read and write may take up to 10
            // s.
            okhttp3.Response response = OkCallback.execute(client.newCall(request));
            if (response.isSuccessful()) {
                // Only the presence of the mScoreURL header is checked, not its value; a 2xx reply
                // without it is not treated as OK.
                String mScore = response.header("mScoreURL", null);
                if (mScore == null) {
                    return new ResultResponse(ResultResponse.State.MISSING_MSCORE_HEADER);
                } else {
                    // The whole response body is read as a string and carried as the result
                    // payload.
                    return new ResultResponse(ResultResponse.State.OK, response.body().string());
                }
            }
            // Reached only for non-2xx replies: 530 becomes NO_RESULTS_FOUND and every other
            // status becomes HTTP_ERROR, both keeping the status code and message.
            if (isNoResultsResponse(response)) {
                return new ResultResponse(ResultResponse.State.NO_RESULTS_FOUND, response.code(), response.message());
            }
            return new ResultResponse(ResultResponse.State.HTTP_ERROR, response.code(), response.message());
        }
        catch (IOException e) {
            // Every IOException is logged at verbose level before it is classified.
            EQLog.v("MSCORE-SHOOTER", "IOException occurred while retrieved results" + e);
            // Timeout
            if (e.getLocalizedMessage() != null && e.getLocalizedMessage().toLowerCase().contains("timeout")) {
                // A timeout is recognised only when the exception's message contains "timeout" in
                // any letter case; a null message or any other text gives CONNECTION_EXCEPTION.
                return new ResultResponse(ResultResponse.State.CONNECTION_TIMEOUT);
            }
            // Other Exception
            return new ResultResponse(ResultResponse.State.CONNECTION_EXCEPTION);
        }
    }

    /**
     * Fetch results.
     *
     * @param mScoreURL mScoreURL
     * @param body      body
     * @param timeout   timeout
     * @return results obtained from mScoreURL
     */
    public @NonNull ResultResponse fetchResultsFromBody(String mScoreURL, String body, long timeout) {

        // Wrong parameters
        if (mScoreURL == null) {
            // Same null-URL guard as fetchResults; body has no nullability annotation, so null is
            // handled below.
            return new ResultResponse(ResultResponse.State.WRONG_PARAMETERS);
        }
        EQLog.d("MSCORE-SHOOTER", mScoreURL);

        // Build Http request
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        final Request request;
        // TextUtils.isEmpty is true for both null and "", so either one leads to a GET with no
        // body.
        if (body != null && !TextUtils.isEmpty(body)) {
            final StringBuilder sb = new StringBuilder();
            sb.append("IFS;" + "TIME_ELAPSED_MS;" +
                    "THROUGHPUT_KBPS;" + "GPS_LAT;" + "GPS_LONG;" + "GPS_RADIUS;" + "VERSION;" +
                    "NETSTAT;" + "DATASTATE;" + "MCC;" + "MNC;" + "CID;" + "LAC;" + "BEARER;" + "PSC;" + "RSSI;" + "RSSI_RAW;" + "CQI;" + "RSRP;" + "RSRP_RAW;" + "RSRQ;" + "RSRQ_RAW;" + "SNR;" + "SNR_RAW;" + "IP;" + "IMSI;" + "WIFI_STATE;" +
                    "WIFI_SSID;" + "WIFI_BSSID;" + "WIFI_FREQ;" + "WIFI_SPEED;" + "WIFI_RSSI;" + "IMEI;" +
                    "GPS_LAT;" + "GPS_LONG;" + "GPS_RADIUS;" + "GPS_TIMESTAMP;" + "DATE_ISO;" +
                    "RADIO_RNC;" + "RADIO_TIMING_ADVANCE;" + "RADIO_BAND;" + "RADIO_BANDWIDTH;" + "RADIO_EARFCN;" + "RADIO_DISTANCE;" + "RADIO_API;" + "5GHZ_COMPATIBLE;" +
                    "WIFI_BANDWIDTH;" + "WIFI_CHANNEL;" + "WIFI_SCAN_DETECTED;" + "WIFI_DISTANCE;" + "#CONCURRENT_APS;" + "BEST_CHANNEL;" + "BEST_CONCURRENT_AP_RSSI;" + "#FREE_5GHZ_CHANNELS;" + "WIFI_5GHZ_BEST_CHANNEL_MARGIN;" + "DUAL_BAND;" + "WORST_INTERFERER_MARGIN;" + "#24GHZ_APS;" + "#5GHZ_APS;" + "#SINR_INTERFERING_APS;" + "#RSSI_INTERFERING_APS;" + "#REPEATERS;" + "#24GHZ_REPEATERS;" + "#5GHZ_REPEATERS;" + "BEST_REPEATER_MARGIN;" +
                    "SERIAL_NUMBER;" + "MODEL;" + "FIRMWARE_VERSION;" + "FIXED_LINE_TECHNO;" + "RX_BANDWIDTH;" + "TX_BANDWIDTH;" + "RX_LOAD;" + "TX_LOAD;" + "RX_LINE_SPEED;" + "TX_LINE_SPEED;" + "#RX_PACKETS_ERRORS;" + "#TX_PACKETS_ERRORS;" + "#RX_PACKETS_DISCARDS;" + "#TX_PACKETS_DISCARDS;" + "PRIMARY_DNS_SERVER;" + "SECONDARY_DNS_SERVER;" + "MEMORY_LOAD;" + "AGENT_UPTIME;" + "#REBOOT_NUMBER;" + "AGENT_RSSI;" + "AGENT_RATE;" + "AGENT_MCS;" + "AGENT_BAND;" + "IP_ADDRESS;" + "CPU_LOAD;" + "#LOCAL_CRC;" + "#REMOTE_CRC;" + "#LOCAL_HEC;" + "#REMOTE_HEC;" + "#ACTIVE_DEVICES;" + "#WIFI_DEVICES;" + "#5GHZ_DEVICES;" + "#ETHERNET_DEVICES;" + "#PLC_DEVICES;" + "#24GHZ_LOW_RSSI;" + "#24GHZ_GOOD_RSSI_BAD_RATE;" + "#5GHZ_LOW_RSSI;" + "#5GHZ_GOOD_RSSI_LOW_RATE;" + "RESERVED;").append("\n");

            // The caller's string is sent as is, unlike fetchResults, where the codec produces the
            // rows; the caller supplies rows laid out for the header above.
            sb.append(body).append("ENDOFPOST");

            // The POST carries the header row, the caller's body string and the end marker, using the media type above.
            final RequestBody reqBody = RequestBody.create(mediaType, sb.toString());
            request = new Request.Builder().url(mScoreURL).post(reqBody).build();
        } else {
            request = new Request.Builder().url(mScoreURL).build();
        }
        try {
            // Same synchronous call and the same reply classification as in fetchResults.
            final okhttp3.Response response = OkCallback.execute(client.newCall(request));
            if (response.isSuccessful()) {
                String mScore = response.header("mScoreURL", null);
                if (mScore == null) {
                    return new ResultResponse(ResultResponse.State.MISSING_MSCORE_HEADER);
                } else {
                    return new ResultResponse(ResultResponse.State.OK, response.body().string());
                }
            }
            if (isNoResultsResponse(response)) {
                return new ResultResponse(ResultResponse.State.NO_RESULTS_FOUND, response.code(), response.message());
            }
            return new ResultResponse(ResultResponse.State.HTTP_ERROR, response.code(), response.message());
        }
        catch (IOException e) {
            // Timeout
            if (e.getLocalizedMessage() != null && e.getLocalizedMessage().toLowerCase().contains("timeout")) {
                return new ResultResponse(ResultResponse.State.CONNECTION_TIMEOUT);
            }
            // Other Exception
            EQLog.w("V3D-KPI-POSTPROCESSING", "Http call exception : " + e);
            // Unlike fetchResults, only non-timeout failures are logged here, at warning level and
            // under a different tag.
            return new ResultResponse(ResultResponse.State.CONNECTION_EXCEPTION);
        }
    }

    /**
     * Status 530 is the only code treated as "no results"; both fetch methods test it only after a
     * non-2xx reply.
     */
    private boolean isNoResultsResponse(final okhttp3.Response response) {
        return response.code() == 530;
    }
}
