/*
 * Fetches /v1/device/cpu and turns the JSON array reply into CpuStats. getValue reads the whole
 * body as a JSONArray and passes it to parseCpuTime, which walks the first element's
 * device.cpu.time object. Any parse, read or charset failure ends in null.
 */
package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.bbox.model.CpuStats;
import a.a.a.a.a.a.c.c0.devices.DeviceInformationParser;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpuTimeApi extends GatewayAPI {

    public CpuTimeApi() {
        super("/v1/device/cpu", Method.GET);
    }

    @Nullable
    @VisibleForTesting
    public CpuStats parseCpuTime(@NonNull JSONArray array) {
        try {
            // Only element 0 is read; an empty array or any missing level throws JSONException,
            // which the catch turns into null.
            JSONObject timeObject = array.getJSONObject(0)
                    .getJSONObject("device")
                    .getJSONObject("cpu")
                    .getJSONObject("time");

            // Retrieve time stats (total and idle are required, the others optional)
            Long total = timeObject.getLong("total");
            Long idle = timeObject.getLong("idle");
            Long user = DeviceInformationParser.toLong(timeObject.opt("user"));
            Long nice = DeviceInformationParser.toLong(timeObject.opt("nice"));

            Long system = DeviceInformationParser.toLong(timeObject.opt("system"));
            Long io = DeviceInformationParser.toLong(timeObject.opt("io"));
            // The values go to CpuStats as total, user, nice, system, io, idle, irq, so idle moves
            // to sixth place.
            Long irq = DeviceInformationParser.toLong(timeObject.opt("irq"));

            // assert
            if (total >= 0 && idle >= 0)
                return new CpuStats(total, user, nice, system, io, idle, irq);
        } catch (JSONException ignored) {
        }
        // Reached on a JSON error or when total or idle is negative, e.g. total -1 with idle 50
        // gives null.
        return null;
    }

    @Nullable
    @Override
    public APIData getValue(@NonNull Response response) {
        // Reading the body consumes it. IllegalCharsetNameException is unchecked, so it needs its
        // own clause, and every failure is only logged before null is returned.
        try {
            // Compute
            JSONArray array = new JSONArray(response.body().string());

            // Return
            return parseCpuTime(array);

        } catch (JSONException | IOException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }
}
