/*
 * Requests the same /v1/device/cpu path as CpuTimeApi, but getValue never reads the response body
 * and returns a fresh, stateless PlaceholderData each time.
 */
package app.gateway.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.APIData;
import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;

import okhttp3.Response;

public class CpuPlaceholderApi  extends GatewayAPI {
    /**
     * Create an instance of GatewayAPI
     *
     */

    public CpuPlaceholderApi() {
        super("/v1/device/cpu", Method.GET);
    }

    @Nullable
    @Override
    public APIData getValue(@NonNull Response response) {
        // No parsing happens, so this never returns null.
        return new PlaceholderData(this);
    }
}
