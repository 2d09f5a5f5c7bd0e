/*
 * Opens a gateway session by calling createContext on sah.Device.Information with the given
 * credentials. The constructor builds the login parameters, wraps them in a call body and stores
 * it in mParameters. The reply's context ID and groups become a SessionResult, which WsCallApi
 * subclasses later read back through the gateway fetcher to set their Authorization header.
 */
package app.gateway.api2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.gateway.model.ApiResult2;
import app.gateway.model.SessionResult;

/**
 * To login to gateway and get a session context.
 */
public class LoginApi extends WsCallApi {

    public LoginApi(@Nullable final String username,
                    @Nullable final String password) {
        // Passes an empty header map and an AuthHeaders instance as the parameter map, so the
        // Authorization entry from AuthHeaders sits beside media_type and body below.
        super("",
              new HashMap<String, String>(),
              new AuthHeaders());

        mParameters.put("media_type", "application/x-sah-ws-4-call+json");
        mParameters.put("body", buildRequest("sah.Device.Information", "createContext", buildLoginParams(username, password)).toString());
    }

    @Nullable
    public JSONObject buildLoginParams(@Nullable final String username,
                                       @Nullable final String password) {

        final JSONObject loginData = new JSONObject();
        try {

            loginData.put("applicationName", "webui");
            // A null username or password leaves that key out, because JSONObject.put with a null
            // value removes the mapping.
            loginData.put("username", username);
            loginData.put("password", password);
        }
        catch (final JSONException ignored) {}

        return loginData;
    }

    @Override @NonNull
    public ApiResult2 createError(final int aError, @Nullable final String aDescription) {
        return new SessionResult(aError, aDescription);
    }

    @Override @Nullable
    public ApiResult2 parseResponse(@NonNull final JSONObject aJson) {

        SessionResult result = null;
        try {

            final JSONObject data = aJson.getJSONObject("data");
            // A missing contextID gives a null context ID rather than an exception.
            final String contextId = data.optString("contextID", null);
            final String groupsString = data.optString("groups", "");

            // Groups arrive comma-separated: "a,b" becomes [a, b], while a missing value splits
            // into a single empty string.
            result = new SessionResult(contextId, Arrays.asList(groupsString.split(",")));
        }
        catch (final JSONException ignored) {}

        return result;
    }
}
