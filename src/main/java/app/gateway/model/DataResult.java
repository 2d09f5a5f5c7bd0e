/*
 * Combined gateway data: device information is required, while WAN status and an extra result are
 * optional. The builder yields an instance only once device information has been set.
 */
package app.gateway.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayData;

public class DataResult implements GatewayData {
    @NonNull public final DeviceInfoResult deviceInfo;
    @Nullable public WanStatusResult wanStatus;
    @Nullable public PlainResult extra;
    /**
     * Builder for data
     */
    public static class DataResultBuilder extends GatewayData.Builder
    {
        @Nullable public DeviceInfoResult deviceInfo;
        @Nullable public WanStatusResult wanStatus;

        @Override @Nullable
        public Object build() {

            // Without device information, build returns null instead of a partial result; the
            // current time is passed as the timestamp.
            if (this.deviceInfo != null) {

                return new DataResult(System.currentTimeMillis(), deviceInfo, wanStatus);
            }
            else {
                return null;
            }
        }
    }

    /**
     * The timestamp is accepted but not stored, and extra always starts null.
     */
    public DataResult(final long aTimestamp,
                      @NonNull final DeviceInfoResult deviceInfo,
                      @Nullable final WanStatusResult wanStatus) {

        this.deviceInfo = deviceInfo;
        this.wanStatus = wanStatus;
        this.extra = null;
    }
}
