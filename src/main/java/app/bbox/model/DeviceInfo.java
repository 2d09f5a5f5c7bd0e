/*
 * Describes the gateway itself: model and firmware version, both marked non-null, plus an optional
 * serial number, uptime and boot count.
 */
package app.bbox.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DeviceInfo implements BboxModel {

    @Nullable
    public final String serialNumber;
    @NonNull
    public final String model;
    @NonNull
    public final String firmwareVersion;
    /**
     * uptime and numberOfBoots are boxed Integers, so an absent value stays null instead of
     * reading as zero.
     */
    @Nullable
    public final Integer uptime;
    @Nullable
    public final Integer numberOfBoots;

    public DeviceInfo(@Nullable String serialNumber, @NonNull String model,
                      @NonNull String firmwareVersion, @Nullable Integer uptime,
                      @Nullable Integer numberOfBoots) {
        this.serialNumber = serialNumber;
        this.model = model;
        this.firmwareVersion = firmwareVersion;
        this.uptime = uptime;
        this.numberOfBoots = numberOfBoots;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so a null serial number prints as 'null' inside
        // quotes.
        return "BboxInfo{" +
                "mSerialNumber='" + serialNumber + '\'' +
                ", mModel='" + model + '\'' +
                ", mFirmwareVersion='" + firmwareVersion + '\'' +
                ", mUptime=" + uptime +
                ", mNumberOfBoots=" + numberOfBoots +
                '}';
    }
}
