/*
 * Stores the WAN IP packet statistics from one gateway API call into the shared snapshot builder,
 * from which ResponseMapper builds receive and transmit status.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import a.a.a.a.a.a.c.c0.wanstats.WanIpStats;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class PacketStatsCallback extends GatewayClient.APICallback {
    public final BboxSnapshot.Builder target;

    public PacketStatsCallback(MainDataFetcher dataFetcher, BboxSnapshot.Builder builder) {
        target = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null clears wanIpStats, while a result of any other type throws ClassCastException.
        WanIpStats stats = (WanIpStats) data;
        target.wanIpStats = stats;
    }
}
