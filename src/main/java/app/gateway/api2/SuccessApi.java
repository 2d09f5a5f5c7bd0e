/*
 * Sends a plain GET on the empty path and reports only whether the HTTP status was a success
 * (2xx), wrapped in a RaceData; the body is never read.
 */
package app.gateway.api2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import okhttp3.Response;

import app.gateway.model.RaceData;

/**
 * Plain GET request whose result only tells whether the gateway answered successfully.
 */
public class SuccessApi extends GatewayAPI {

    public SuccessApi() {
        super("",
                GatewayAPI.Method.GET);
    }

    @Override @Nullable
    public APIData getValue(@NonNull final Response response) {
        return new RaceData(response.isSuccessful());
    }
}
