/*
 * Base for gateway calls that POST a JSON body naming a service, a method and parameters, then
 * turn the JSON reply into a typed result. Subclasses put the built body into mParameters in their
 * constructors and supply createError and parseResponse, and getValue decides which of the two to
 * call. Each instance reads the fetcher's session at construction time, so the Authorization
 * header reflects whatever session exists when the object is created.
 */
package app.gateway.api2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.GatewayManager;
import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import a.a.a.a.a.a.gateway.GatewayFetcher;
import app.gateway.model.ApiResult2;
import app.gateway.model.SessionResult;
import a.a.a.a.a.a.c.c0.devices.DeviceInformationParser;

public abstract class WsCallApi<T extends ApiResult2> extends GatewayAPI {

    /**
     * Null service or method keys are left out, but parameters is always present. For example,
     * ("NMC", "getWANStatus", null) gives
     * {"service":"NMC","method":"getWANStatus","parameters":{}}.
     */
    @NonNull
    public JSONObject buildRequest(@Nullable final String aService,
                                   @Nullable final String aMethod,
                                   @Nullable final JSONObject aParameters) {

        final JSONObject body = new JSONObject();
        try {

            if (aService != null) body.put("service", aService);
            if (aMethod != null) body.put("method", aMethod);
            body.put("parameters", aParameters != null ? aParameters : new JSONObject());
        }
        catch (final JSONException ignored) {}

        return body;
    }

    @Override @Nullable
    public APIData getValue(@NonNull final Response aResponse) {

        T result = null;
        try {

            // Any failure to read or parse the body ends in the catch below, so the method returns
            // null.
            final JSONObject json = new JSONObject(aResponse.body().string());
            final Integer error = DeviceInformationParser.toInteger(json.opt("error"));
            final JSONArray errors = json.optJSONArray("errors");

            // A reply counts as an error when it has a top-level error value or an errors array;
            // only otherwise is parseResponse called.
            if (error != null || errors != null) {

                final String description = json.optString("description", null);
                // A top-level error takes precedence, paired with the top-level description.
                if (error != null) {

                    result = createError(error, description);
                }
                else {
                    Integer errorCode = null;
                    JSONObject errorObject = null;
                    // Only the first entry of errors is used. For example,
                    // {"errors":[{"error":13,"description":"x"}]} gives createError(13, "x").
                    if (errors.length() > 0) {

                        errorObject = errors.getJSONObject(0);
                        errorCode = DeviceInformationParser.toInteger(errorObject.opt("error"));
                    }

                    if (errorCode != null) {

                        final String errorDescription = errorObject.optString("description", null);
                        result = createError(errorCode, errorDescription);
                    }
                    else {
                        // Reached for an empty errors array or a first entry without a usable
                        // error code.
                        result = createError(-1, "Unknown error");
                    }
                }
            }
            else {
                result = parseResponse(json);
            }
        }
        catch (final JSONException | IOException | IllegalCharsetNameException ignored) {}

        return result;
    }

    @NonNull
    public abstract T createError(final int aError, @Nullable final String aDescription);

    @Nullable
    public abstract T parseResponse(@NonNull final JSONObject aJson);

    /**
     * Starts with empty header and parameter maps.
     */
    public WsCallApi(@NonNull final String aService) {
        this(aService, new HashMap<String,String>(), new HashMap<String,String>());
    }

    public WsCallApi(@NonNull final String aService,
                     @NonNull final Map<String, String> aHeaders,
                     @NonNull final Map<String, String> aParameters) {
        super(aService,
              Method.POST_BODY,
              aHeaders,
              aParameters);

        // Set after super so every call carries the call media type whatever headers were passed
        // in.
        mHeaders.put("Content-Type", "application/x-sah-ws-4-call+json");

        // Inject session ID
        final GatewayDataFetcher fetcher = GatewayManager.getInstance().getGatewayDataFetcher();
        // The session header is added only when the installed fetcher is a GatewayFetcher holding
        // a non-null authentication response.
        if (fetcher instanceof GatewayFetcher) {

            final SessionResult sessionData = (SessionResult)((GatewayFetcher)fetcher).getAuthenticationResponse();
            if (sessionData != null) {

                mHeaders.put("Authorization", "X-Sah " + sessionData.getContextId());
            }
        }
    }
}
