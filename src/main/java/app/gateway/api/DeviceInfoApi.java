/*
 * Fetches /v1/device and builds a DeviceInfo from the first element of the JSON array reply.
 * getValue reads the body and passes it to parseDeviceInfo. modelname and main.version must be
 * present, while serial number, uptime and boot count may be absent. Any JSON, I/O or charset
 * error yields null, and isRequired reports the endpoint as required.
 */
package app.gateway.api;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import app.bbox.model.DeviceInfo;
import a.a.a.a.a.a.c.c0.devices.DeviceInformationParser;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoApi extends GatewayAPI {

    public DeviceInfoApi() {
        super("/v1/device", Method.GET);
    }

    @Nullable
    @VisibleForTesting
    public DeviceInfo parseDeviceInfo(@NonNull JSONArray array){
        try {
            // An empty array or a missing device object throws JSONException, and the method
            // returns null.
            JSONObject deviceObject = array.getJSONObject(0).getJSONObject("device");

            // Retrieve model name
            String modelName = deviceObject.getString("modelname");

            // Retrieve main version
            String version = deviceObject.getJSONObject("main").getString("version");

            // Retrieve serial number
            Object serialNumber = deviceObject.opt("serialnumber");
            // Serial number stays null when absent. A number such as 12345 becomes the text
            // "12345", so both numeric and string forms are accepted.
            String strSerialNumber = null;
            if (serialNumber instanceof String) strSerialNumber = ((String)serialNumber);
            else if (serialNumber != null) strSerialNumber = String.valueOf(serialNumber);


            // Retrieve uptime
            Integer uptime = DeviceInformationParser.toInteger(deviceObject.opt("uptime"));

            // Retrieve number of boots
            Integer nbBoots = DeviceInformationParser.toInteger(deviceObject.opt("numberofboots"));

            // Place info
            return new DeviceInfo(strSerialNumber, modelName, version, uptime, nbBoots);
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
            return parseDeviceInfo(array);

        } catch (JSONException | IOException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        } catch (IllegalCharsetNameException e) {
            Log.d("GatewayAPI", e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    public boolean isRequired() {
        // This is the only class here that overrides isRequired, and it always answers true.
        return true;
    }
}
