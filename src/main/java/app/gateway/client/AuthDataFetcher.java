/*
 * Declares which gateway APIs are fetched together, and pairs each one with a callback that writes
 * its decoded result into a single shared BboxSnapshot builder. getBuilder creates that builder.
 * getGatewayAPIs casts the builder it receives and registers eleven API and callback pairs in a
 * fixed order, and each callback stores into a different builder field. PauthApi is offered as the
 * authentication API and CpuPlaceholderApi as the race API. The ApiGatewayClient and
 * ResponseMapper are handed straight to the GatewayDataFetcher constructor.
 */
package app.gateway.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bbox.model.BboxModel;
import app.bbox.model.BboxSnapshot;
import app.bbox.model.EmptyBboxData;
import app.gateway.api.CpuPlaceholderApi;
import app.gateway.api.CpuTimeApi;
import app.gateway.api.DeviceInfoApi;
import app.gateway.api.DnsStatsApi;
import app.gateway.api.HostListApi;
import app.gateway.api.MemoryApi;
import app.gateway.api.PauthApi;
import app.gateway.api.WanIpApi;
import app.gateway.api.WanIpStatsApi;
import app.gateway.api.XdslApi;
import app.gateway.api.XdslStatsApi;
import app.bbox.graph.DownstreamGraphApi;
import app.bbox.graph.UpstreamGraphApi;

import com.v3d.android.library.gateway.model.abstracts.GatewayAPI;
import com.v3d.android.library.gateway.model.abstracts.GatewayData;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthDataFetcher extends GatewayDataFetcher {
    public AuthDataFetcher(@NonNull ApiGatewayClient gatewayClient,
                           @NonNull ResponseMapper responseMapper) {
        super(gatewayClient, responseMapper);
    }

    /**
     * Returns a new PauthApi on every call, whatever password and token are passed, null included.
     */
    @Nullable
    @Override
    public GatewayAPI<EmptyBboxData> getAuthenticationAPI(@Nullable String emptyBasicPassword,
                                                          @Nullable String emptyToken) {
        return new PauthApi();
    }

    @NonNull
    @Override
    public GatewayData.Builder getBuilder() {
        return new BboxSnapshot.Builder();
    }

    @NonNull
    @Override
    public Map getGatewayAPIs(@NonNull GatewayData.Builder builder) {
        // The cast throws ClassCastException unless the builder is a BboxSnapshot.Builder, such as
        // the one getBuilder returns.
        BboxSnapshot.Builder dataBuilder = (BboxSnapshot.Builder) builder;
        // LinkedHashMap keeps insertion order, so iterating the map yields the APIs in the order
        // added below, with device info first and the upstream graph last.
        LinkedHashMap apis = new LinkedHashMap<>();

        add(apis, new DeviceInfoApi(), new RaceDataCallback(this, dataBuilder));
        add(apis, new CpuTimeApi(), new HeaderDataCallback(this, dataBuilder));
        add(apis, new MemoryApi(), new GroupDataCallback(this, dataBuilder));
        add(apis, new WanIpStatsApi(), new TertiaryDataCallback(this, dataBuilder));
        add(apis, new XdslStatsApi(), new StatusDataCallback(this, dataBuilder));
        add(apis, new HostListApi(), new SecondaryExtraCallback(this, dataBuilder));
        add(apis, new DnsStatsApi(), new ConfigDataCallback(this, dataBuilder));
        add(apis, new WanIpApi(), new HeaderAltDataCallback(this, dataBuilder));
        add(apis, new XdslApi(), new SecondaryAltDataCallback(this, dataBuilder));
        add(apis, new DownstreamGraphApi(), new ExtraDataCallback(this, dataBuilder));
        add(apis, new UpstreamGraphApi(), new ExtraSecondDataCallback(this, dataBuilder));

        return apis;
    }

    @NonNull
    @Override
    public GatewayAPI<BboxModel> getRaceAPI() {
        // Each call returns a fresh CpuPlaceholderApi, and LegacyGatewayClient maps this API type
        // to a bare scheme and host URL.
        return new CpuPlaceholderApi();
    }
}
