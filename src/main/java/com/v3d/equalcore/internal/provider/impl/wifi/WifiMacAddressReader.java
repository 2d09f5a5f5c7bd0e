/*
 * Finds the hardware address of the network interface named wlan0 and formats it as
 * colon-separated uppercase hex. It returns null when no such interface exists, when the interface
 * reports no address, or when listing interfaces fails with SocketException.
 */
package com.v3d.equalcore.internal.provider.impl.wifi;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class WifiMacAddressReader {

    @Nullable
    public String readMacAddress() {
        List<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            return formatAddress(findWlanAddress(networkInterfaces));
        } catch (SocketException e) {
            EQLog.e("V3D-EQ-WIFI", e.getMessage());
        }
        return null;
    }

    @Nullable
    private byte[] findWlanAddress(@NonNull List<NetworkInterface> networkInterfaces) throws SocketException {
        //find the MAC address of the wlan0 interface
        byte[] mac = null;
        for (NetworkInterface networkInterface : networkInterfaces) {
            // The name match ignores case, and the first matching interface wins.
            if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                mac = networkInterface.getHardwareAddress();
                break;
            }
        }
        return mac;
    }

    @Nullable
    String formatAddress(@Nullable byte[] macBytes) {
        StringBuilder address = new StringBuilder();
        if (macBytes != null) {
            for (byte b : macBytes) {
                // %02X prints a byte unsigned, so -1 becomes "FF". Bytes {0x0A, 0x1B} become
                // "0A:1B:" before the trailing colon is removed below.
                address.append(String.format("%02X:", b));
            }

            // An empty byte array yields an empty string rather than null.
            if (address.length() > 0) {
                address.deleteCharAt(address.length() - 1);
            }
        } else {
            return null;
        }

        return address.toString();
    }
}
