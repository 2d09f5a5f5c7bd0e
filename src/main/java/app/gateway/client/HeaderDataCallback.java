/*
 * Stores the CpuStats decoded from CpuTimeApi into the cpu field of the BboxSnapshot builder it
 * shares with the other callbacks.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.CpuStats;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class HeaderDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public HeaderDataCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null passes the cast and sets cpu to null, and a result of any other type throws
        // ClassCastException before the assignment.
        CpuStats model = (CpuStats) data;
        builder.cpu = model;
    }
}
