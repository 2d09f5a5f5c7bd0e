/*
 * Stores the WanIpInfo decoded from WanIpApi, under MainDataFetcher, into the wanIpInfo field of
 * the shared BboxSnapshot builder.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.WanIpInfo;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class PrimaryDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public PrimaryDataCallback(MainDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // A null result leaves wanIpInfo null after a legal cast, while a mismatched type throws
        // ClassCastException first.
        WanIpInfo model = (WanIpInfo) data;
        builder.wanIpInfo = model;
    }
}
