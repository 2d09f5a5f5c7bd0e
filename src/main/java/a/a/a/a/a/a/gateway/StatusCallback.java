/*
 * Receives the WAN status API result, casts it to WanStatusResult and stores it on the shared
 * DataResultBuilder. It overwrites any earlier value, and null stores null.
 */
package a.a.a.a.a.a.gateway;

import androidx.annotation.Nullable;

import app.gateway.model.DataResult;
import app.gateway.model.WanStatusResult;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

/**
 * Callback of the WAN status API
 */
public class StatusCallback extends GatewayClient.APICallback {

    public final DataResult.DataResultBuilder builder;

    public StatusCallback(GatewayFetcher fetcher, DataResult.DataResultBuilder builder)
    {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object result) {
        // Other result types throw ClassCastException.
        WanStatusResult wanStatus = (WanStatusResult) result;
        builder.wanStatus = wanStatus;
    }
}
