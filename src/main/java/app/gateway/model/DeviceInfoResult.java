/*
 * Holds a gateway's serial number on success; the error constructor leaves it null and passes the
 * code and description up.
 */
package app.gateway.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DeviceInfoResult extends ApiResult2 {

    @Nullable public final String serialNumber;

    public DeviceInfoResult(@NonNull final String aSerialNumber) {
        super(null, null);

        this.serialNumber = aSerialNumber;
    }

    public DeviceInfoResult(@Nullable final Integer aError, @Nullable final String aDescription) {
        super(aError, aDescription);

        this.serialNumber = null;
    }
}
