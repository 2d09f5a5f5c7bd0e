/*
 * Stores the gateway's device information from one API call into the shared snapshot builder,
 * where ResponseMapper reads model, firmware, uptime, serial and boots.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.DeviceInfo;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class DeviceInfoCallback extends GatewayClient.APICallback {
    public final BboxSnapshot.Builder target;

    public DeviceInfoCallback(MainDataFetcher dataFetcher, BboxSnapshot.Builder builder) {
        target = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null clears bboxInfo, while a result of any other type throws ClassCastException.
        DeviceInfo deviceInfo = (DeviceInfo) data;
        target.bboxInfo = deviceInfo;
    }
}
