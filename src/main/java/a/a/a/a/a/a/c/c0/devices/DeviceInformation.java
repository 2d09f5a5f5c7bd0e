/*
 * Holds one device record parsed from JSON: an activity value, hostname, link type, IP and MAC
 * address, plus optional wireless details. All fields are final and set once in the constructor.
 * toString prints each field and nests the wireless object's own string.
 */
package a.a.a.a.a.a.c.c0.devices;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bbox.model.BboxModel;

public class DeviceInformation implements BboxModel {

    /**
     * Pairs each link kind with its lowercase text form. UNKNOWN carries a null value, so any code
     * that matches on value must handle null.
     */
    public enum LinkType {

        ETHERNET("ethernet"),
        WIFI("wifi"),
        PLC("plc"),
        UNKNOWN(null);

        @Nullable
        public final String value;

        LinkType(@Nullable String inValue) {
            this.value = inValue;
        }
    }

    public final int mActive;
    @NonNull
    public final String mHostname;
    /**
     * Raw link text, kept as a String rather than converted to a LinkType constant.
     */
    @NonNull
    public final String mLinkType;
    @NonNull
    public final String mIpAddress;
    @NonNull
    public final String mMacAddress;
    @Nullable
    public final WirelessInformation mBboxWirelessInformation;

	public DeviceInformation(
			int active,
			@NonNull String hostname,
			@NonNull String link,
			@NonNull String ipAddress,
			@NonNull String macAddress,
			@Nullable WirelessInformation bboxWirelessInformation) {
		this.mActive = active;
		this.mHostname = hostname;
		this.mLinkType = link;
		this.mIpAddress = ipAddress;
		this.mMacAddress = macAddress;
		this.mBboxWirelessInformation = bboxWirelessInformation;
	}

	@Override
	public String toString() {
		return "BboxDeviceInformation{" +
				"mActive=" + mActive +
				", mHostname='" + mHostname + '\'' +
				", mLinkType='" + mLinkType + '\'' +
				", mIpAddress='" + mIpAddress + '\'' +
				", mMacAddress='" + mMacAddress + '\'' +
				", mBboxWirelessInformation=" + mBboxWirelessInformation +
				'}';
	}

}
