/*
 * Builds request URLs for gateway APIs by joining the stored scheme and host with an "/api" prefix
 * and each API's own endpoint path.
 */
package app.gateway.client;

import androidx.annotation.NonNull;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;
import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

import okhttp3.OkHttpClient;

public class ApiGatewayClient extends GatewayClient {

    public ApiGatewayClient(@NonNull String httpScheme, @NonNull String ipAddress,
                            @NonNull OkHttpClient okHttpClient) {
        super(httpScheme, ipAddress, okHttpClient);
    }

    @Override
    public <T extends APIData> String getUrlEndpoint(@NonNull GatewayAPI<T> api) {
        return mScheme + "://" + mIpAddress + "/api" + api.getEndpoint();
    }
}
