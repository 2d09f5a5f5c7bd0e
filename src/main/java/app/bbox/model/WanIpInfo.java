/*
 * Describes the WAN IP side: a required address, an optional type and optional primary and
 * secondary DNS addresses, all kept as strings. The nested ConnectionType enum pairs access
 * technologies with lowercase labels, but the type field is a free string not tied to the enum.
 */
package app.bbox.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WanIpInfo implements BboxModel {

    @NonNull
    public final String ipAddress;
    @Nullable
    public final String type;
    @Nullable
    public final String primaryDnsAddress;
    @Nullable
    public final String secondaryDnsAddress;

    public WanIpInfo(
            @NonNull String ipAddress, @Nullable String type,
            @Nullable String primaryDnsAddress, @Nullable String secondaryDnsAddress) {

        this.ipAddress = ipAddress;
        this.type = type;
        this.primaryDnsAddress = primaryDnsAddress;
        this.secondaryDnsAddress = secondaryDnsAddress;
    }

    @NonNull
    @Override
    public String toString() {
        return "BboxWanIpInfo{" +
                "mIpAddress='" + ipAddress + '\'' +
                ", mType='" + type + '\'' +
                ", mPrimaryDnsAddress='" + primaryDnsAddress + '\'' +
                ", mSecondaryDnsAddress='" + secondaryDnsAddress + '\'' +
                '}';
    }

    /**
     * Each constant keeps its label, and toString returns that label instead of the constant's
     * name, so FTTH prints as ftth.
     */
    public enum ConnectionType {
        FTTH("ftth"),
        XDSL("xdsl"),
        FTTLA("fttla"),
        ADSL("adsl"),
        ADSL2("adsl2"),
        ADSL2PLUS("adsl2+"),
        VDSL("vdsl"),
        VDSL2("vdsl2"),
        /**
         * UNKNOWN has a null label, so its toString returns null rather than a text.
         */
        UNKNOWN(null);

        @Nullable
        public final String label;

        ConnectionType(@Nullable String label) {
            this.label = label;
        }

        @Nullable
        @Override
        public String toString() {
            return label;
        }
    }
}
