/*
 * Fetches /v1/dns/stats and turns the reply into DnsStats holding min, max and avg. getValue reads
 * the body as a JSONArray, and parseDnsStats reads dns from its first element. Any failure returns
 * null.
 */
package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.bbox.model.DnsStats;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsStatsApi extends GatewayAPI {

    public DnsStatsApi() {
        super("/v1/dns/stats", Method.GET);
    }

    @Nullable
    @VisibleForTesting
    public DnsStats parseDnsStats(@NonNull JSONArray array) {
        try {
            JSONObject dnsObject = array.getJSONObject(0).getJSONObject("dns");

            // Retrieve dns stats
            int min = dnsObject.getInt("min");
            // getInt throws if a key is missing or not numeric. A fractional value such as 12.7 is
            // truncated to 12.
            int max = dnsObject.getInt("max");
            int avg = dnsObject.getInt("avg");

            // place values
            return new DnsStats(min, max, avg);
        } catch (JSONException ignored) {
        }
        // Reached only when a JSONException skipped the return above, e.g. when avg is absent.
        return null;
    }

    @Nullable
    @Override
    public APIData getValue(@NonNull Response response) {

        try {
            // Compute
            JSONArray array = new JSONArray(response.body().string());

            // Return
            return parseDnsStats(array);

        } catch (JSONException | IOException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }
}
