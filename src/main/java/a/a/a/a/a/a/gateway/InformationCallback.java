/*
 * Receives the device info API result, casts it to DeviceInfoResult and stores it on the shared
 * DataResultBuilder. It overwrites any earlier value, and a null result stores null.
 */
package a.a.a.a.a.a.gateway;

import androidx.annotation.Nullable;

import app.gateway.model.DataResult;
import app.gateway.model.DeviceInfoResult;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

/**
 * Callback of the device info API
 */
public class InformationCallback extends GatewayClient.APICallback {
    public final DataResult.DataResultBuilder builder;

    public InformationCallback(GatewayFetcher fetcher, DataResult.DataResultBuilder builder)
    {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object result) {
        // A result of any other type throws ClassCastException.
        DeviceInfoResult deviceInfo = (DeviceInfoResult) result;
        builder.deviceInfo = deviceInfo;
    }
}
