/*
 * Gateway HTTP client that hands its settings to the base class and only overrides how endpoint
 * URLs are built.
 */
package a.a.a.a.a.a.gateway;

import androidx.annotation.NonNull;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;
import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

import okhttp3.OkHttpClient;

/**
 * Gateway client for the Bbox.
 */

public class BboxClient extends GatewayClient {

    public BboxClient(
            @NonNull String scheme,
            @NonNull String ipAddress,
            @NonNull OkHttpClient httpClient) {
        super(scheme, ipAddress, httpClient);
    }

    /**
     * In a Bbox, endpoints are prefixed with '/ws'
     */
    @Override
    public  <T extends APIData> String getUrlEndpoint(@NonNull GatewayAPI<T> api) {
        return mScheme + "://" + mIpAddress + "/ws" + api.getEndpoint();
    }

}
