/*
 * Stores the DNS statistics from one gateway API call into the dnsStats field of the shared
 * snapshot builder.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.DnsStats;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class ExtraCallback extends GatewayClient.APICallback {
    public final BboxSnapshot.Builder target;

    public ExtraCallback(MainDataFetcher dataFetcher, BboxSnapshot.Builder builder) {
        target = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null clears dnsStats, while a result of another type throws ClassCastException.
        target.dnsStats = (DnsStats) data;
    }
}
