/*
 * Fetches /v1/wan/ip and builds WanIpInfo with the address, link type and up to two DNS servers.
 * getValue reads the body as a JSONArray, and parseWanIp reads wan from its first element. wan.ip
 * and its address are required, while link and dnsservers are not. An empty address gives null
 * rather than a WanIpInfo.
 */
package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.bbox.model.WanIpInfo;
import a.a.a.a.a.a.c.c0.devices.DeviceInformationParser;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WanIpApi extends GatewayAPI {

    public WanIpApi() {
        super("/v1/wan/ip", Method.GET);
    }

    @Nullable
    @VisibleForTesting
    public WanIpInfo parseWanIp(@NonNull JSONArray array) {
        try {
            // Get wan
            JSONObject wanObject = array.getJSONObject(0).getJSONObject("wan");

            // Get ip object
            JSONObject ipObject = wanObject.getJSONObject("ip");

            // Retrieve ip address
            String ip = ipObject.getString("address");
            // can be empty
            if (ip.isEmpty()) return null;

            // Retrieve type if available
            JSONObject linkObject = wanObject.optJSONObject("link");
            // A missing link object, a missing type key or an empty type all leave type null.
            String type = (linkObject != null) ? DeviceInformationParser.nullIfEmpty(linkObject.optString("type", null)) : null;

            // Retrieve dns servers if available
            String sDnsServers = ipObject.optString("dnsservers");
            // optString gives "" when dnsservers is absent, and splitting "" yields one empty
            // item. dns1 then goes through nullIfEmpty with an empty string, and dns2 stays null.
            String[] dnsServers = sDnsServers.split(",");
            String dns1 = (dnsServers.length > 0) ? DeviceInformationParser.nullIfEmpty(dnsServers[0]) : null;
            String dns2 = (dnsServers.length > 1) ? DeviceInformationParser.nullIfEmpty(dnsServers[1]) : null;

            // place values if found
            return new WanIpInfo(ip, type, dns1, dns2);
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
            return parseWanIp(array);

        } catch (JSONException | IOException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }
}
