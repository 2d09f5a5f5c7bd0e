/*
 * Fetches /v1/hosts and collects every parsable host into AllDevicesInformation. getValue reads
 * the body as a JSONArray. parseHosts follows the first element's hosts.list with opt lookups, so
 * a missing level returns null without an exception. Each list entry is parsed on its own by
 * DeviceInformationParser.
 */
package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import a.a.a.a.a.a.c.c0.devices.AllDevicesInformation;
import a.a.a.a.a.a.c.c0.devices.DeviceInformation;
import a.a.a.a.a.a.c.c0.devices.DeviceInformationParser;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostListApi extends GatewayAPI {

    public HostListApi() {
        super("/v1/hosts", Method.GET);
    }

    @Nullable
    @VisibleForTesting
    public AllDevicesInformation parseHosts(@NonNull JSONArray array) {
        // Assert
        JSONObject arrayItemObject = array.optJSONObject(0);
        // optJSONObject also gives null for an empty array or a non-object element 0.
        if (arrayItemObject == null) return null;

        JSONObject hostObject = arrayItemObject.optJSONObject("hosts");
        if (hostObject == null) return null;

        JSONArray hostList = hostObject.optJSONArray("list");
        if (hostList == null) return null;

        // retrieve all host from the list
        ArrayList<DeviceInformation> devices = new ArrayList<>();
        // An empty list still yields a non-null AllDevicesInformation with no devices.
        for (int i = 0; i < hostList.length(); i++) {
            try {
                // getJSONObject throws for a non-object entry, and the catch skips just that
                // entry. A list of three with one string entry gives two devices.
                DeviceInformation deviceInformation = DeviceInformationParser.parse(hostList.getJSONObject(i));
                // Entries the parser rejects with null are dropped as well.
                if (deviceInformation != null) {
                    devices.add(deviceInformation);
                }

            } catch (JSONException ignored) {
            }
        }
        return new AllDevicesInformation(devices);
    }

    @Nullable
    @Override
    public APIData getValue(@NonNull Response response) {

        try {
            // Compute
            JSONArray array = new JSONArray(response.body().string());

            // Return
            return parseHosts(array);

        } catch (JSONException | IOException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }
}
