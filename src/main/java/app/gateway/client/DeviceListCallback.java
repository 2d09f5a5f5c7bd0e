/*
 * Stores the connected-device list from one gateway API call into the shared snapshot builder,
 * from which ResponseMapper converts only the active devices.
 */
package app.gateway.client;

import app.bbox.model.BboxSnapshot;
import a.a.a.a.a.a.c.c0.devices.AllDevicesInformation;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class DeviceListCallback extends GatewayClient.APICallback {
    public final BboxSnapshot.Builder target;

    public DeviceListCallback(MainDataFetcher dataFetcher, BboxSnapshot.Builder builder) {
        target = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // Null clears connectedDevices, while a result that is not AllDevicesInformation throws
        // ClassCastException.
        AllDevicesInformation allDevicesInfo = (AllDevicesInformation) data;
        target.connectedDevices = allDevicesInfo;
    }
}
