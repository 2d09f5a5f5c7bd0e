/*
 * Fetches /v1/wan/xdsl and builds XdslInfo from the first element's wan.xdsl object. getValue
 * reads the body as a JSONArray and passes it to parseXdsl. parseXdsl requires modulation,
 * sync_count and six integer fields under each of down and up. One missing or non-numeric field
 * makes the whole result null, and I/O or charset errors also end in null.
 */
package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bbox.model.XdslInfo;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XdslApi extends GatewayAPI {

    public XdslApi() {
        super("/v1/wan/xdsl", Method.GET);
    }

    /**
     * Public and final, so callers can parse an already decoded array directly and subclasses
     * cannot change the field mapping.
     */
    @Nullable
    public final XdslInfo parseXdsl(@NonNull JSONArray array) {
        try {
            // Element 0 is the only one read; an empty array throws here.
            JSONObject xdslObject = array.getJSONObject(0).getJSONObject("wan").getJSONObject("xdsl");

            // Retrieve modulation
            String modulation = xdslObject.getString("modulation");

            // Retrieve sync count
            int syncCount = xdslObject.getInt("sync_count");

            // Download data
            JSONObject downObject = xdslObject.getJSONObject("down");

            // Retrieve down interleave delay
            int downInterleaveDelay = downObject.getInt("interleave_delay");

            // Retrieve down noise
            int downNoise = downObject.getInt("noise");

            // Retrieve down ginp
            int downGinp = downObject.getInt("ginp");

            // Retrieve down power
            int downPower = downObject.getInt("power");

            // Retrieve down bitrates
            int downBitrates = downObject.getInt("bitrates");

            // Retrieve down attenuation
            int downAttenuation = downObject.getInt("attenuation");

            // Upload data
            JSONObject upObject = xdslObject.getJSONObject("up");

            // Retrieve up interleave delay
            int upInterleaveDelay = upObject.getInt("interleave_delay");

            // Retrieve up noise
            int upNoise = upObject.getInt("noise");

            // Retrieve up ginp
            int upGinp = upObject.getInt("ginp");

            // Retrieve up power
            int upPower = upObject.getInt("power");

            // Retrieve up bitrates
            int upBitrates = upObject.getInt("bitrates");

            // Retrieve up attenuation
            int upAttenuation = upObject.getInt("attenuation");

            // Argument order matters: modulation and sync count come first, then the six down
            // values, then the six up values. Each group is in the order interleave delay, noise,
            // ginp, power, bitrates, attenuation.
            return new XdslInfo(modulation, syncCount,
                    downInterleaveDelay, downNoise, downGinp, downPower, downBitrates, downAttenuation,
                    upInterleaveDelay, upNoise, upGinp, upPower, upBitrates, upAttenuation);
        } catch (JSONException ignored) {
        }
        // Reached when any getString, getInt or getJSONObject above threw. getInt also truncates a
        // fractional value, e.g. 3.9 becomes 3.
        return null;
    }

    @Nullable
    @Override
    public APIData getValue(@NonNull Response response) {

        try {
            // Compute
            JSONArray array = new JSONArray(response.body().string());

            // Return
            return parseXdsl(array);

        } catch (JSONException | IOException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }
}
