/*
 * Stores the MemoryStats decoded from MemoryApi into the memory field of the BboxSnapshot builder
 * it shares with the other callbacks.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.MemoryStats;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class GroupDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public GroupDataCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null passes the cast and sets memory to null, and a result of any other type throws
        // ClassCastException before the assignment.
        MemoryStats model = (MemoryStats) data;
        builder.memory = model;
    }
}
