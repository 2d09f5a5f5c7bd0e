/*
 * Supplies the shared fetcher base with this gateway's pieces: a login API built from the given
 * credentials, a race API, a fresh result builder and an ordered map of data APIs. That map pairs
 * the device info and WAN status APIs with callbacks. Both callbacks receive the same builder
 * passed to getGatewayAPIs, so their results land in one DataResult.
 */
package a.a.a.a.a.a.gateway;

import app.gateway.api2.DeviceInfoApi;
import app.gateway.api2.LoginApi;
import app.gateway.api2.SuccessApi;
import app.gateway.api2.WanStatusApi;
import app.gateway.model.DataResult;
import app.gateway.model.RaceData;
import app.gateway.model.SessionResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;
import com.v3d.android.library.gateway.model.abstracts.GatewayData;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fetches the Bbox data: authentication, device information and WAN status.
 */

public class GatewayFetcher extends GatewayDataFetcher {

    public GatewayFetcher(@NonNull BboxClient client, @NonNull GatewayMapper mapper) {
        super(client, mapper);
    }

    @Nullable
    @Override
    public GatewayAPI<SessionResult> getAuthenticationAPI(@Nullable String login, @Nullable String password) {
        return new LoginApi(login, password);
    }

    @NonNull
    @Override
    public Map getGatewayAPIs(@NonNull GatewayData.Builder builder) {
        // The cast requires a builder that came from getBuilder; any other Builder type throws
        // ClassCastException.
        DataResult.DataResultBuilder dataResultBuilder = (DataResult.DataResultBuilder) builder;
        // LinkedHashMap keeps insertion order, so whatever add stores keeps device info ahead of
        // WAN status.
        LinkedHashMap apis = new LinkedHashMap<>();

        // Device info API
        add(apis, new DeviceInfoApi(), new InformationCallback(this, dataResultBuilder));

        // Wan status API
        add(apis, new WanStatusApi(), new StatusCallback(this, dataResultBuilder));

        return apis;
    }

    @NonNull
    @Override
    public GatewayAPI<RaceData> getRaceAPI() {
        return new SuccessApi();
    }

    @NonNull
    @Override
    public GatewayData.Builder getBuilder() {
        return new DataResult.DataResultBuilder();
    }


}
