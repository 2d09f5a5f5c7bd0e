/*
 * Registers the same eleven gateway APIs as AuthDataFetcher, in the same order, but pairs them
 * with its own callbacks, each built with the same BboxSnapshot builder for one getGatewayAPIs
 * call. Unlike AuthDataFetcher, it supplies DeviceInfoApi as the race API and no authentication
 * API. getBuilder creates the builder type that getGatewayAPIs casts to. The client and
 * ResponseMapper go straight to the GatewayDataFetcher constructor.
 */
package app.gateway.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.DeviceInfo;
import app.bbox.model.EmptyBboxData;
import app.gateway.api.CpuTimeApi;
import app.gateway.api.DeviceInfoApi;
import app.gateway.api.DnsStatsApi;
import app.gateway.api.HostListApi;
import app.gateway.api.MemoryApi;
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

public class MainDataFetcher extends GatewayDataFetcher {

    public MainDataFetcher(@NonNull ApiGatewayClient gatewayClient,
                           @NonNull ResponseMapper responseMapper) {
        super(gatewayClient, responseMapper);
    }

    @NonNull
    @Override
    public GatewayData.Builder getBuilder() {
        return new BboxSnapshot.Builder();
    }

    @NonNull
    @Override
    public Map getGatewayAPIs(@NonNull GatewayData.Builder builder) {
        // Any builder other than a BboxSnapshot.Builder makes this cast throw ClassCastException.
        BboxSnapshot.Builder dataBuilder = (BboxSnapshot.Builder) builder;
        // Insertion order is kept, so the APIs are iterated from DeviceInfoApi through
        // UpstreamGraphApi as listed.
        LinkedHashMap apis = new LinkedHashMap<>();

        add(apis, new DeviceInfoApi(), new DeviceInfoCallback(this, dataBuilder));
        add(apis, new CpuTimeApi(), new CpuCallback(this, dataBuilder));
        add(apis, new MemoryApi(), new MemoryCallback(this, dataBuilder));
        add(apis, new WanIpStatsApi(), new PacketStatsCallback(this, dataBuilder));
        add(apis, new XdslStatsApi(), new CrcCallback(this, dataBuilder));
        add(apis, new HostListApi(), new DeviceListCallback(this, dataBuilder));
        add(apis, new DnsStatsApi(), new ExtraCallback(this, dataBuilder));
        add(apis, new WanIpApi(), new PrimaryDataCallback(this, dataBuilder));
        add(apis, new XdslApi(), new SecondaryDataCallback(this, dataBuilder));
        add(apis, new DownstreamGraphApi(), new PrimaryBandwidthCallback(this, dataBuilder));
        add(apis, new UpstreamGraphApi(), new SecondaryBandwidthCallback(this, dataBuilder));

        return apis;
    }

    @NonNull
    @Override
    public GatewayAPI<DeviceInfo> getRaceAPI() {
        // A new DeviceInfoApi is returned on each call, separate from the DeviceInfoApi instance
        // registered in getGatewayAPIs.
        return new DeviceInfoApi();
    }

    @Nullable
    @Override
    public GatewayAPI<EmptyBboxData> getAuthenticationAPI(@Nullable String emptyBasicPassword,
                                                          @Nullable String emptyToken) {
        // Null is returned for any password and token, so this fetcher offers no authentication
        // API, whereas AuthDataFetcher returns PauthApi.
        return null;
    }
}
