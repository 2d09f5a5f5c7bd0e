/*
 * Stores a decoded DnsStats response from DnsStatsApi into the dnsStats field of the BboxSnapshot
 * builder it was given and shares with the other callbacks.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.DnsStats;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class ConfigDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public ConfigDataCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // A null result passes the cast and sets the field to null, while any other type throws
        // ClassCastException before the builder changes.
        DnsStats model = (DnsStats) data;
        builder.dnsStats = model;
    }
}
