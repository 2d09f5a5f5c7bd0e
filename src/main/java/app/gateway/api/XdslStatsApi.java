/*
 * Fetches /v1/wan/xdsl/stats and reads six integer counters from the first element's
 * wan.xdsl.stats object into WanXdslStats. getValue reads the body as a JSONArray and passes it to
 * parseXdslStats. A missing or non-numeric counter, an empty array, or an I/O or charset error all
 * yield null.
 */
package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bbox.model.WanXdslStats;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XdslStatsApi extends GatewayAPI {

    public XdslStatsApi() {
        super("/v1/wan/xdsl/stats", Method.GET);
    }

    @Nullable
    public final WanXdslStats parseXdslStats(@NonNull JSONArray array) {
        try {
            // A missing level of wan, xdsl or stats throws JSONException, which the catch below
            // turns into null.
            JSONObject statsObject = array.getJSONObject(0).getJSONObject("wan").getJSONObject("xdsl").getJSONObject("stats");

            // Retrieve local fec
            int localFec = statsObject.getInt("local_fec");

            // Retrieve remote fec
            int remoteFec = statsObject.getInt("remote_fec");

            // Retrieve local crc
            int localCrc = statsObject.getInt("local_crc");

            // Retrieve remote crc
            int remoteCrc = statsObject.getInt("remote_crc");

            // Retrieve local hec
            int localHec = statsObject.getInt("local_hec");

            // Retrieve remote hec
            int remoteHec = statsObject.getInt("remote_hec");

            // Counters are passed as local then remote for fec, crc and hec, matching the order
            // they are read.
            return new WanXdslStats(localFec, remoteFec, localCrc, remoteCrc, localHec, remoteHec);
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
            return parseXdslStats(array);

        } catch (JSONException | IOException e) {
            // Failures are only logged at debug level under the GatewayAPI tag; the caller just
            // sees null.
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }
}
