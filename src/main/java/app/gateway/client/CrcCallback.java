/*
 * Stores the xDSL error counters from one gateway API call into the shared snapshot builder, where
 * ResponseMapper reads CRC and HEC values.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.WanXdslStats;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class CrcCallback extends GatewayClient.APICallback {
    public final BboxSnapshot.Builder target;

    public CrcCallback(MainDataFetcher dataFetcher, BboxSnapshot.Builder builder) {
        target = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null clears wanXdslStats, while a result of any other type throws ClassCastException.
        WanXdslStats wanXdslStats = (WanXdslStats) data;
        target.wanXdslStats = wanXdslStats;
    }
}
