/*
 * Fetches /v1/device/mem and builds MemoryStats from the first element's device.mem object.
 * getValue reads the body as a JSONArray and passes it to parseMemory. Any JSON, I/O or charset
 * failure yields null.
 */
package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.bbox.model.MemoryStats;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryApi extends GatewayAPI {

    public MemoryApi() {
        super("/v1/device/mem", Method.GET);
    }

    @Nullable
    @VisibleForTesting
    public MemoryStats parseMemory(@NonNull JSONArray array) {
        try {
            JSONObject memoryObject = array.getJSONObject(0)
                    .getJSONObject("device")
                    .getJSONObject("mem");

            // Retrieve memory stats
            long total = memoryObject.getLong("total");
            // Both keys are required. getLong throws on a missing or non-numeric value, and the
            // catch turns that into null.
            long free = memoryObject.getLong("free");

                // Unlike CpuTimeApi, no range check is applied, so negative values or free above
                // total are passed on unchanged.
                return new MemoryStats(total, free);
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
            return parseMemory(array);

        } catch (JSONException | IOException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }
}
