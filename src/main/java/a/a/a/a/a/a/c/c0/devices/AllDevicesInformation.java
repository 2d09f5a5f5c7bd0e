/*
 * Wraps a list of per-device records so the whole set travels as one model object. toString embeds
 * the list's own string form.
 */
package a.a.a.a.a.a.c.c0.devices;

import androidx.annotation.NonNull;

import app.bbox.model.BboxModel;

import java.util.List;

public class AllDevicesInformation implements BboxModel {

	@NonNull
	public final List<DeviceInformation> mDevicesInformation;

	public  AllDevicesInformation(@NonNull List<DeviceInformation> devices) {
		this.mDevicesInformation = devices;
	}

	@Override
	public String toString() {
		return "BboxAllConnectedDeviceInformation{" +
				"mDevicesInformation=" + mDevicesInformation +
				'}';
	}
}
