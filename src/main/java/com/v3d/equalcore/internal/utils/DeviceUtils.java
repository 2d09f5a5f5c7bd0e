/*
 * Static device queries over storage, per-app traffic and hardware features. Storage free and
 * total sizes come from StatFs on the data directory, and the percentage divides one by the other.
 * Per-uid byte counts come from TrafficStats, except on one platform level where a /proc counter
 * file is parsed by readLongFromFile. The network checks read PackageManager features first, and
 * hasMobileNetwork consults ConnectivityManager only when no telephony feature is declared.
 */
package com.v3d.equalcore.internal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeviceUtils {

    public static double getInternalFreeSpace() {
        EQLog.v("V3D-EQ-DEVICE-UTILS", "getInternalFree");
        return DeviceUtils.getStorageFree(Environment.getDataDirectory().getAbsolutePath());
    }

    public static int getInternalFreePercent() {
        EQLog.v("V3D-EQ-DEVICE-UTILS", "getInternalFree");
        // Both values share the same scaling, so it cancels out: 500,000 free over 2,000,000 total
        // gives 25.
        return (int) ((DeviceUtils.getInternalFreeSpace() * 100) / DeviceUtils.getInternalSize());
    }


    public static double getInternalSize() {
        EQLog.v("V3D-EQ-DEVICE-UTILS", "getInternalSize");
        return DeviceUtils.getStorageSize(Environment.getDataDirectory().getAbsolutePath());
    }

    /**
     * Reads downloaded bytes for an application.
     *
     * @param uid application's uid
     * @return downloaded bytes
     */
    public static long getUidDownloadBytes(int uid) {
        // Only on exactly JELLY_BEAN_MR2 is the /proc counter read instead; every other level uses
        // TrafficStats.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return TrafficStats.getUidRxBytes(uid);
        }
        // Yields -1 when the file is missing, empty or not a number.
        return readLongFromFile("/proc/uid_stat/" + uid + "/tcp_rcv");

    }

    /**
     * Reads uploaded bytes for an application.
     *
     * @param uid application's uid
     * @return uploaded bytes
     */
    public static long getUidUploadBytes(int uid) {
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return TrafficStats.getUidTxBytes(uid);
        }
        return readLongFromFile("/proc/uid_stat/" + uid + "/tcp_snd");

    }

    @SuppressLint("NewApi")
    private static double getStorageFree(String type) {
        EQLog.v("V3D-EQ-DEVICE-UTILS", "getMemoryFree(" + type + ")");
        StatFs lStat = new StatFs(type);
        double lMemory = 0;

        // Below JELLY_BEAN_MR2 the int-returning StatFs getters are used; later levels use the
        // long variants.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lMemory = (double) lStat.getAvailableBlocks() * (double) lStat.getBlockSize();// bytes
        } else {
            lMemory = (double) lStat.getAvailableBlocksLong() * (double) lStat.getBlockSizeLong();// bytes
        }
        // The bytes are divided by 1024^3 and multiplied by 1000 here and again on return, so 2
        // GiB yields 2,000,000.
        lMemory = lMemory / (1024 * 1024 * 1024) * 1000;
        EQLog.v("V3D-EQ-DEVICE-UTILS", "MemorySize = " + lMemory);
        return lMemory * 1000;
    }

    @SuppressLint("NewApi")
    private static double getStorageSize(String type) {
        EQLog.v("V3D-EQ-DEVICE-UTILS", "getMemorySize(" + type + ")");
        StatFs lStat = new StatFs(type);
        double lMemory = 0;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lMemory = (double) lStat.getBlockCount() * (double) lStat.getBlockSize();// bytes
        } else {
            lMemory = (double) lStat.getBlockCountLong() * (double) lStat.getBlockSizeLong();// bytes
        }
        // Same scaling as getStorageFree, so free and total values stay comparable.
        lMemory = lMemory / (1024 * 1024 * 1024) * 1000;
        EQLog.v("V3D-EQ-DEVICE-UTILS", "MemorySize= " + lMemory);
        return lMemory * 1000;
    }

    /**
     * Reads a long value from a file.
     *
     * @param filename the filename containing the value
     * @return the value as a long integer or -1 if any error occured.
     */
    private static long readLongFromFile(String filename) {
        RandomAccessFile tFileReader = null;
        // Stays -1 unless a non-empty first line parses as a long.
        long tValue = -1;

        try {
            tFileReader = new RandomAccessFile(filename, "r");
            // Only the first line of the file is read; any further content is ignored.
            String sValue = tFileReader.readLine();
            if (sValue != null && !TextUtils.isEmpty(sValue)) {
                tValue = Long.parseLong(sValue);
            }

        } catch(NumberFormatException numberFormatEx) {
            EQLog.d("V3D-EQ-DEVICE-UTILS", "" + numberFormatEx);

        } catch (FileNotFoundException fileNotFoundEx) {
            EQLog.w("V3D-EQ-DEVICE-UTILS", "FileNotFoundException : " + filename);

        } catch (IOException ioEx) {
            EQLog.d("V3D-EQ-DEVICE-UTILS", "" + ioEx);

        } finally {
            if (tFileReader != null) {
                try {
                    tFileReader.close();

                } catch (IOException ioEx) {
                    EQLog.d("V3D-EQ-DEVICE-UTILS", "" + ioEx);
                }
            }
        }
        return tValue;
    }

    /**
     * Returns a value indicating whether the device has a telephony feature or a mobile network.
     *
     * @param context the application context
     * @return true if the device has a mobile network, false otherwise.
     */
    @SuppressLint("MissingPermission")
    public static boolean hasMobileNetwork(@NonNull Context context) {

        PackageManager tPackageManager = context.getPackageManager();
        // Assumed true whenever any of the three telephony features is declared; the connectivity
        // checks run only when none is.
        boolean tRet = true;

        if ((! tPackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
                && (! tPackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA))
                && (! tPackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM))) {
            EQLog.d("V3D-EQ-DEVICE-UTILS", "Device has no FEATURE_TELEPHONY");
            ConnectivityManager tConnMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkInfo tNetInfo;
                // On Lollipop and later the result is true only if some network reports
                // TYPE_MOBILE.
                tRet = false;
                for (Network tNetwork : tConnMgr.getAllNetworks()) {
                    tNetInfo = tConnMgr.getNetworkInfo(tNetwork);
                    EQLog.v("V3D-EQ-DEVICE-UTILS", (tNetInfo != null)?tNetInfo.toString():
                            "No network info");

                    if ((tNetInfo != null)
                            && (tNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                        tRet = true;
                        break;
                    }
                }
            } else {
                // Before Lollipop, the mere presence of network info for TYPE_MOBILE counts as
                // having a mobile network.
                NetworkInfo tNetInfo = tConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                EQLog.v("V3D-EQ-DEVICE-UTILS", (tNetInfo != null)?tNetInfo.toString():
                        "No network info for TYPE_MOBILE");

                if (tNetInfo == null) {
                    tRet = false;
                }
            }
        }
        return tRet;
    }


    /**
     * Check if the phone type of the device is set by checking this
     * method:  {@link TelephonyManager#getPhoneType()}
     *
     * @param context the context
     * @return a boolean value indicating the result.
     */
    public static boolean isPhoneTypeSet(@NonNull Context context) {

        TelephonyManager tTelNetMgr = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        // Reports false both when no TelephonyManager is returned and when the phone type is
        // PHONE_TYPE_NONE.
        return ((tTelNetMgr != null)
                && (tTelNetMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * @return true when the device has a location feature
     */
    public static boolean isLocationAvailable(@NonNull Context context) {
        // Checks only the declared location feature, not whether location is enabled or permitted.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
    }
}
