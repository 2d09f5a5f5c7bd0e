/*
 * Stores the CPU statistics from one gateway API call into a shared snapshot builder, which
 * ResponseMapper later reads as cpu.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.CpuStats;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class CpuCallback extends GatewayClient.APICallback {
    public final BboxSnapshot.Builder target;

    public CpuCallback(MainDataFetcher dataFetcher, BboxSnapshot.Builder builder) {
        target = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null just clears the cpu field, while any other non-CpuStats result throws
        // ClassCastException.
        CpuStats cpuStats = (CpuStats) data;
        target.cpu = cpuStats;
    }
}
