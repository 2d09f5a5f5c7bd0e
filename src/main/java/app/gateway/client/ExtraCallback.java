package app.gateway.client;

import app.gateway.client.model.GatewaySnapshot;
import app.bbox.model.DnsStats;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

/**
 * Stores DNS statistics into the shared snapshot builder. A result of any other type throws
 * ClassCastException.
 */
public class ExtraCallback extends GatewayClient.APICallback {
    public final GatewaySnapshot.Builder target;

    public ExtraCallback(MainDataFetcher fatherOfInlineClassExtraCallback, GatewaySnapshot.Builder builder) {
        target = builder;
    }

    @Override // com.v3d.android.library.gateway.model.abstracts.GatewayClient.APICallback
    public void onCompleted(@Nullable Object obj) {
        target.dnsStats = (DnsStats) obj;
    }
}
