/*
 * Stores the StatsSnapshot decoded from UpstreamGraphApi into the upstream field of the shared
 * BboxSnapshot builder passed to its constructor.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import a.a.a.a.a.a.c.c0.snapshot.StatsSnapshot;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class ExtraSecondDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public ExtraSecondDataCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // A null result casts cleanly and clears upstream, while an object of another type throws
        // ClassCastException and leaves the builder untouched.
        StatsSnapshot model = (StatsSnapshot) data;
        builder.upstream = model;
    }
}
