/*
 * Stores the XdslInfo decoded from XdslApi, under MainDataFetcher, into the xdslInfo field of the
 * shared BboxSnapshot builder.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.XdslInfo;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class SecondaryDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public SecondaryDataCallback(MainDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // A null result leaves xdslInfo null after a legal cast, while a mismatched type throws
        // ClassCastException first.
        XdslInfo model = (XdslInfo) data;
        builder.xdslInfo = model;
    }
}
