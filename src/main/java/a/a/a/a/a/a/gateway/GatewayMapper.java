/*
 * Converts the combined DataResult into the library's RawGateway. The serial number goes into the
 * information part and the link-up state into the status part. A null input yields an empty
 * RawGateway, and the input is kept as the last mapped data in every case.
 */
package a.a.a.a.a.a.gateway;

import androidx.annotation.Nullable;

import app.gateway.model.DataResult;
import app.gateway.model.WanStatusResult;

import com.v3d.android.library.gateway.model.abstracts.GatewayData;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataMapper;
import com.v3d.android.library.gateway.model.raw.RawGateway;
import com.v3d.android.library.gateway.model.raw.RawGatewayInformation;
import com.v3d.android.library.gateway.model.raw.RawGatewayStatus;

public class GatewayMapper extends GatewayDataMapper {
    @Nullable
    @Override
    public RawGateway map(@Nullable GatewayData livebox) {
        // The cast throws ClassCastException for any GatewayData other than DataResult, while null
        // passes through.
        DataResult dataResult = (DataResult) livebox;
        RawGateway.Builder rawGateway = new RawGateway.Builder();

        if(dataResult != null) {
            RawGatewayInformation.Builder rawGatewayInformation = new RawGatewayInformation.Builder();
            rawGatewayInformation.setSerialNumber(dataResult.deviceInfo.serialNumber);

            RawGatewayStatus.Builder rawGatewayStatus = new RawGatewayStatus.Builder();
            WanStatusResult wanStatus = dataResult.wanStatus;
            // Without a WAN status, the status is built with no internet state set.
            if (wanStatus != null) {
                rawGatewayStatus.setInternetStateUp(wanStatus.linkUp);
            }
            rawGateway
                    .setInformation(rawGatewayInformation.build())
                    .setStatus(rawGatewayStatus.build());
        }

        // Storing raw data in cache
        mLastData = dataResult;

        return rawGateway.build();
    }

}
