/*
 * Stores the WanIpStats decoded from WanIpStatsApi into the wanIpStats field of the BboxSnapshot
 * builder shared with the other callbacks.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import a.a.a.a.a.a.c.c0.wanstats.WanIpStats;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class TertiaryDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public TertiaryDataCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // A null result casts fine and sets wanIpStats to null, while any other type throws
        // ClassCastException before the builder is touched.
        WanIpStats model = (WanIpStats) data;
        builder.wanIpStats = model;
    }
}
