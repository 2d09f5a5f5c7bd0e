/*
 * Stores the WanIpInfo decoded from WanIpApi into the wanIpInfo field of the BboxSnapshot builder
 * it shares with the other callbacks.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.WanIpInfo;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class HeaderAltDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public HeaderAltDataCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null passes the cast and sets wanIpInfo to null, and a result of any other type throws
        // ClassCastException before the assignment.
        WanIpInfo model = (WanIpInfo) data;
        builder.wanIpInfo = model;
    }
}
