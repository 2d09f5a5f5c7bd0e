package app.gateway.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bbox.model.EmptyBboxData;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import okhttp3.Response;

/**
 * Calls "/v1/hosts/pauth". The body is never read: every response yields a new EmptyBboxData.
 */
public class PauthApi extends GatewayAPI {

    public PauthApi() {
        super("/v1/hosts/pauth", Method.GET);
    }

    @Nullable
    @Override
    public APIData getValue(@NonNull Response response) {
        return new EmptyBboxData();
    }
}
