/*
 * Variant of ApiGatewayClient that builds the same "/api"-prefixed URLs for every API except
 * CpuPlaceholderApi, which gets only the scheme and host.
 */
package app.gateway.client;

import androidx.annotation.NonNull;

import app.gateway.api.CpuPlaceholderApi;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import okhttp3.OkHttpClient;

public class LegacyGatewayClient extends ApiGatewayClient {

    public LegacyGatewayClient(@NonNull String httpScheme, @NonNull String ipAddress,
                               @NonNull OkHttpClient okHttpClient) {
        super(httpScheme, ipAddress, okHttpClient);
    }

    @Override
    public <T extends APIData> String getUrlEndpoint(@NonNull GatewayAPI<T> api) {
        // This API is served from the bare host, without the "/api" prefix
        if (api instanceof CpuPlaceholderApi) {
            return mScheme + "://" + mIpAddress;
        }
        return mScheme + "://" + mIpAddress + "/api" + api.getEndpoint();
    }
}
