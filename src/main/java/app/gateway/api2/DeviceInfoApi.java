/*
 * Asks the gateway for its device information and extracts the serial number. The constructor
 * fills mParameters with the media type and a DeviceInfo/get call body, and getValue in WsCallApi
 * sends error replies to createError and the rest to parseResponse.
 */
package app.gateway.api2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.gateway.model.ApiResult2;
import app.gateway.model.DeviceInfoResult;

public class DeviceInfoApi extends WsCallApi {

    public DeviceInfoApi() {
        super("");

        mParameters.put("media_type", "application/x-sah-ws-4-call+json");
        mParameters.put("body", buildRequest("DeviceInfo", "get", null).toString());
    }

    @Override @NonNull
    public ApiResult2 createError(final int aError, @Nullable final String aDescription) {
        return new DeviceInfoResult(aError, aDescription);
    }

    @Override @Nullable
    public ApiResult2 parseResponse(@NonNull final JSONObject aJson) {

        DeviceInfoResult result = null;
        try {

            // Reads status.SerialNumber; if either is missing, the JSONException is swallowed and
            // null is returned in place of a result.
            final JSONObject status = aJson.getJSONObject("status");
            final String serialNumber = status.getString("SerialNumber");
            result = new DeviceInfoResult(serialNumber);
        }
        catch (final JSONException ignored) {}

        return result;
    }
}
