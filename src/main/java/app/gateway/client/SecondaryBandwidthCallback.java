/*
 * Stores one bandwidth series from a gateway API call as the snapshot's upstream series, whose
 * newest sample ResponseMapper uses as transmit available bandwidth.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import a.a.a.a.a.a.c.c0.snapshot.StatsSnapshot;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class SecondaryBandwidthCallback extends GatewayClient.APICallback {
    public final BboxSnapshot.Builder target;

    public SecondaryBandwidthCallback(MainDataFetcher dataFetcher, BboxSnapshot.Builder builder) {
        target = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null clears upstream, while a result that is not a StatsSnapshot throws
        // ClassCastException.
        StatsSnapshot upstream = (StatsSnapshot) data;
        target.upstream = upstream;
    }
}
