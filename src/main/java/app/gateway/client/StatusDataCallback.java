/*
 * Stores the WanXdslStats decoded from XdslStatsApi into the wanXdslStats field of the
 * BboxSnapshot builder shared with the other callbacks.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.WanXdslStats;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class StatusDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public StatusDataCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // A null result casts fine and sets wanXdslStats to null, while any other type throws
        // ClassCastException first.
        WanXdslStats model = (WanXdslStats) data;
        builder.wanXdslStats = model;
    }
}
