/*
 * Asks the gateway for its WAN status via NMC/getWANStatus and reduces the reply to a single
 * link-up flag. The request body is prepared in the constructor, and the base class routes error
 * replies to createError.
 */
package app.gateway.api2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.gateway.model.ApiResult2;
import app.gateway.model.WanStatusResult;

public class WanStatusApi extends WsCallApi {

    public WanStatusApi() {
        super("");

        mParameters.put("media_type", "application/x-sah-ws-4-call+json");
        mParameters.put("body", buildRequest("NMC", "getWANStatus", null).toString());
    }

    @Override @NonNull
    public ApiResult2 createError(final int aError, @Nullable final String aDescription) {
        return new WanStatusResult(aError, aDescription);
    }

    @Override @Nullable
    public ApiResult2 parseResponse(@NonNull final JSONObject aJson) {

        WanStatusResult result = null;
        try {

            final JSONObject status = aJson.getJSONObject("data");
            final String linkState = status.getString("LinkState");
            // The match ignores case, so "Up" or "UP" give true, while "down" or any other value
            // gives false; a missing data or LinkState gives null.
            result = new WanStatusResult(linkState.equalsIgnoreCase("up"));
        }
        catch (final JSONException ignored) {}

        return result;
    }
}
