/*
 * Turns network addresses into the text and protocol values that the connection KPIs use, and
 * finds the device's local address for a connection. Formatting goes from toIpString through
 * getProtocol, which picks the version from the address's runtime class, into formatAddress.
 * resolveAddress is the lookup entry point: Wi-Fi connections use the WifiManager's integer
 * address via intToAddress, and every other type scans network interfaces by name.
 * getMobileAddress scans separately for cellular-looking interfaces. Each lookup logs or swallows
 * its failures and returns null instead of throwing.
 */
package com.v3d.equalcore.internal.provider.impl.connection.address;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.enums.EQIpProtocol;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Manage IP adresses
 */
public class IpAddresses {

    /**
     * @return the textual form of an interface's address, as the gateway and test KPIs match it
     */
    @Nullable
    public static String getInterfaceAddress(@Nullable InetAddress addr) {
        // Delegates to toIpString, so an IPv6 scope suffix is dropped. This overload takes an
        // address, unlike the private overload, which takes an interface name.
        return toIpString(addr);
    }

    @Nullable
    public static String toIpString(@Nullable InetAddress addr) {
        // The protocol comes from the address's own class, so the version passed to formatAddress
        // always matches the address.
        return formatAddress(addr, getProtocol(addr));
    }

    public static EQIpProtocol getProtocol(InetAddress addr) {
        // A null address and any InetAddress subclass other than the IPv4 and IPv6 ones both map
        // to UNKNOWN.
        if (addr == null) {
            return EQIpProtocol.UNKNOWN;
        } else if (addr instanceof Inet4Address) {
            return EQIpProtocol.VERSION_4;
        } else if (addr instanceof Inet6Address) {
            return EQIpProtocol.VERSION_6;
        }
        return EQIpProtocol.UNKNOWN;
    }

    /**
     * Get IP address from InetAddress
     *
     * @param address IP address
     * @param ipVersion IP version
     * @return IP string address
     */
    @Nullable
    public static String formatAddress(@Nullable InetAddress address, @Nullable EQIpProtocol ipVersion) {
        String formatedAddress = address != null ? address.getHostAddress() : null;
        // Only IPv6 text gets its "%" scope suffix cut, so "fe80::1%wlan0" becomes "fe80::1". For
        // any other version the host string is returned unchanged, and a null address gives null.
        if (formatedAddress != null && ipVersion == EQIpProtocol.VERSION_6) {
            int idInterface = formatedAddress.indexOf("%");
            if (idInterface >= 0) {
                formatedAddress = formatedAddress.substring(0, idInterface);
            }
        }
        return formatedAddress;
    }

    /**
     * Convert an int to a valid ip address<p>
     *
     * @param value Int value
     * @return InetAddress
     */
    public static InetAddress intToAddress(int value) {
        // The int is read least significant byte first, so 0x0100A8C0 gives the bytes C0, A8, 00,
        // 01, which is 192.168.0.1.
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (value & 0xFF);
        bytes[1] = (byte) ((value >> 8) & 0xFF);
        bytes[2] = (byte) ((value >> 16) & 0xFF);
        bytes[3] = (byte) ((value >> 24) & 0xFF);

        InetAddress address = null;
        try {
            // getByAddress rejects only arrays of illegal length, so four bytes always yield an
            // address.
            address = InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // Nothing
        }
        return address;
    }

    /**
     * networkType is compared with ConnectivityManager.TYPE_WIFI. For every other type, a null
     * interfaceName gives null, and the connectivity-change handler always passes null.
     */
    public static InetAddress resolveAddress(@NonNull Context context, int networkType, String interfaceName) {
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return IpAddresses.getWifiAddress(context);
        }
        return IpAddresses.getInterfaceAddress(interfaceName);
    }

    /**
     * Extract internal ip address from wifi network
     *
     * @param context Android context
     * @return InetAddress address or null if not found
     */
    @SuppressLint("MissingPermission")
    private static InetAddress getWifiAddress(@NonNull Context context) {
        // Get wifi address
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Every failure here, including a missing permission or an initializer error, is logged
        // and ends in null rather than reaching the caller.
        try {
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                return IpAddresses.intToAddress(wifiInfo.getIpAddress());
            }
        }
        catch (SecurityException | ExceptionInInitializerError ignored) {
            EQLog.e("V3D-EQ-PDP-SLM", "" + ignored);
        }
        catch (Exception e) {
            EQLog.e("V3D-EQ-PDP-SLM", "" + e);
        }

        return null;
    }

    /**
     * Extract internal address from a network interface with name
     *
     * @param interfaceName Interface name as WLAN1 or DAT0 or null
     * @return InetAddress object or null
     */
    private static InetAddress getInterfaceAddress(String interfaceName) {
        // Check data
        if (interfaceName == null) {
            // Without a name there is nothing to match, so no interfaces are scanned.
            return null;
        }

        InetAddress inetAddress = null;
        try {
            Enumeration<NetworkInterface> networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();

            // For each interface
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                EQLog.d("V3D-EQ-PDP-SLM", "Interface name: " + networkInterface.getName() + ", displayname: " + networkInterface.getDisplayName());
                // Matching is exact and case-sensitive against getName, not against the display
                // name logged above.
                if (!interfaceName.equals(networkInterface.getName())) {
                    continue;
                }
                Enumeration<InetAddress> addressEnumeration = networkInterface.getInetAddresses();

                // For each interface address
                while (addressEnumeration.hasMoreElements()) {
                    InetAddress address = addressEnumeration.nextElement();
                    if (!address.isLoopbackAddress()) {
                        // Each non-loopback address overwrites the previous one. When the
                        // interface has several addresses, for example one IPv6 and one IPv4, the
                        // one enumerated last is returned.
                        inetAddress = address;
                    }
                }
            }
        } catch (Exception e) {
            // An exception during the scan is only logged; any address stored before it is still
            // returned.
            EQLog.d("V3D-EQ-PDP-SLM", e, "");
        }
        return inetAddress;
    }

    @Nullable
    public static InetAddress getMobileAddress() {
        InetAddress inetAddress = null;
        try {

            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                // Only interfaces that are up, not loopback, and whose names start with ccmni,
                // rmnet or wwan are considered.
                if (!intf.isLoopback() && intf.isUp() && (intf.getName().startsWith("ccmni") || intf.getName().startsWith("rmnet") || intf.getName().startsWith("wwan"))) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress addr = enumIpAddr.nextElement();
                        if (!addr.isLoopbackAddress()) {
                            // Unlike the lookup by name, the first non-loopback address of the
                            // first matching interface is returned.
                            return addr;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // let's return null.
        }
        // Reached when nothing matched or an exception was thrown; inetAddress is never assigned,
        // so this returns null.
        return inetAddress;
    }
}
