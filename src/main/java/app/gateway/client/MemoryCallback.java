/*
 * Stores the memory statistics from one gateway API call into the shared snapshot builder, from
 * which ResponseMapper derives memory load.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.MemoryStats;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class MemoryCallback extends GatewayClient.APICallback {
    public final BboxSnapshot.Builder target;

    public MemoryCallback(MainDataFetcher dataFetcher, BboxSnapshot.Builder builder) {
        target = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null clears the memory field, while a result of any other type throws
        // ClassCastException.
        MemoryStats memStats = (MemoryStats) data;
        target.memory = memStats;
    }
}
