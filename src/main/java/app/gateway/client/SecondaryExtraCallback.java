/*
 * Stores the AllDevicesInformation decoded from HostListApi into the connectedDevices field of the
 * BboxSnapshot builder shared with the other callbacks.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import a.a.a.a.a.a.c.c0.devices.AllDevicesInformation;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class SecondaryExtraCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public SecondaryExtraCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // A null result casts fine and sets connectedDevices to null, while any other type throws
        // ClassCastException before the builder is touched.
        AllDevicesInformation model = (AllDevicesInformation) data;
        builder.connectedDevices = model;
    }
}
