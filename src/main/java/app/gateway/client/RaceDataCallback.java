/*
 * Stores the DeviceInfo decoded from DeviceInfoApi into the bboxInfo field of the BboxSnapshot
 * builder shared with the other callbacks.
 */
package app.gateway.client;

import androidx.annotation.Nullable;

import app.bbox.model.BboxSnapshot;
import app.bbox.model.DeviceInfo;

import com.v3d.android.library.gateway.model.abstracts.GatewayClient;

public class RaceDataCallback extends GatewayClient.APICallback {

    public final BboxSnapshot.Builder builder;

    public RaceDataCallback(AuthDataFetcher dataFetcher,
                              BboxSnapshot.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onCompleted(@Nullable Object data) {
        // A null result leaves bboxInfo null after a legal cast, while a mismatched type throws
        // ClassCastException first.
        DeviceInfo model = (DeviceInfo) data;
        builder.bboxInfo = model;
    }
}
