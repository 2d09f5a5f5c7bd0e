package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import a.a.a.a.a.a.c.c0.devices.DeviceInformationParser;

import a.a.a.a.a.a.c.c0.wanstats.IpStats;
import a.a.a.a.a.a.c.c0.wanstats.WanIpStats;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads rx and tx traffic stats from "/v1/wan/ip/stats" at array[0].wan.ip.stats.
 */
public class WanIpStatsApi extends GatewayAPI {

    public WanIpStatsApi() {
        super("/v1/wan/ip/stats", Method.GET);
    }

    @Nullable
    @VisibleForTesting
    public WanIpStats parseWanIpStats(@NonNull JSONArray array) {
        // Both rx and tx must be present, each with integer bandwidth and maxBandwidth. Otherwise
        // the whole result is null, even if the other direction parsed. packets, bytes,
        // packetserrors and packetsdiscards may be absent. Key case matters: "maxBandwidth" is
        // camel case while the counter keys are all lower case.
        try {
            // Get wan
            JSONObject wanObject = array.getJSONObject(0).getJSONObject("wan");

            // Get ip object
            JSONObject ipObject = wanObject.getJSONObject("ip");

            // Get stats object
            JSONObject statsObject = ipObject.getJSONObject("stats");

            // Get rx object
            JSONObject wanIpRxObject = statsObject.getJSONObject("rx");

            // Retrieve rx bandwidth
            int rxBandwidth = wanIpRxObject.getInt("bandwidth");
            // Retrieve rx max bandwidth
            int rxMaxBandwidth = wanIpRxObject.getInt("maxBandwidth");
            // Retrieve rx packets if available
            Long rxPackets = DeviceInformationParser.toLong(wanIpRxObject.opt("packets"));
            // Retrieve rx bytes if available
            Long rxBytes = DeviceInformationParser.toLong(wanIpRxObject.opt("bytes"));
            // Retrieve rx packets errors if available
            Long rxPacketsErrors = DeviceInformationParser.toLong(wanIpRxObject.opt("packetserrors"));
            // Retrieve rx packets discards if available
            Long rxPacketsDiscards = DeviceInformationParser.toLong(wanIpRxObject.opt("packetsdiscards"));

            // IpStats takes the four counters first and the two bandwidths last, the reverse of
            // the read order. tx below is built the same way.
            IpStats rx = new IpStats(rxPackets, rxBytes, rxPacketsErrors, rxPacketsDiscards, rxBandwidth, rxMaxBandwidth);

            // Get tx object
            JSONObject wanIpTxObject = statsObject.getJSONObject("tx");
            // Retrieve tx bandwidth
            int txBandwidth = wanIpTxObject.getInt("bandwidth");
            // Retrieve tx max bandwidth
            int txMaxBandwidth = wanIpTxObject.getInt("maxBandwidth");

            // Retrieve tx packets if available
            Long txPackets = DeviceInformationParser.toLong(wanIpTxObject.opt("packets"));
            // Retrieve tx bytes if available
            Long txBytes = DeviceInformationParser.toLong(wanIpTxObject.opt("bytes"));
            // Retrieve tx packets errors if available
            Long txPacketsErrors = DeviceInformationParser.toLong(wanIpTxObject.opt("packetserrors"));
            // Retrieve tx packets discards if available
            Long txPacketsDiscards = DeviceInformationParser.toLong(wanIpTxObject.opt("packetsdiscards"));

            IpStats tx = new IpStats(txPackets, txBytes, txPacketsErrors, txPacketsDiscards, txBandwidth, txMaxBandwidth);

            // place values
            return new WanIpStats(rx, tx);
        } catch (JSONException ignored) {
        }
        return null;
    }

    @Nullable
    @Override
    public APIData getValue(@NonNull Response response) {

        try {
            // Compute
            JSONArray array = new JSONArray(response.body().string());

            // Return
            return parseWanIpStats(array);

        } catch (JSONException | IOException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }
}
