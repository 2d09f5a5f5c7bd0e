package com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl;

import android.os.Build;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.VolumeFilter;

import java.util.ArrayList;

/**
 * Tethering filter.
 *
 * Replaces the "com.android.os" entries by "tethering" entries: every wifi entry of "com.android.os" is added back
 * as a NORM_GSM "tethering" entry. On Oreo (26) and newer this is always done; on older versions only when the
 * mobile and wifi volumes of "com.android.os" mirror each other within 5%.
 */
public class TetheringFilter implements VolumeFilter {

    /**
     * Turns tethering traffic reported under "com.android.os" into "tethering" rows.
     */
    private static final String TETHERING_ANDROID_OS = "com.android.os";
    /**
     * Ratio limit for the pre-Oreo check: 0.05 means 5% of the mobile volume.
     */
    private static final double MAX_ACCEPTED_DIFF = 0.05D;

    /**
     * Keep only the com.android.os entries.
     * @param volumeList Volume list in {@link ApplicationVolumeInput} format.
     * @return Volume list holding only com.android.os rows.
     */
    private ArrayList<ApplicationVolumeInput> filterAndroidOs(@NonNull ArrayList<ApplicationVolumeInput> volumeList) {
        ArrayList<ApplicationVolumeInput> androidOsList = new ArrayList<>();
        for(ApplicationVolumeInput volumeInput : volumeList) {
            if(TETHERING_ANDROID_OS.equals(volumeInput.getPackageName())) {
                androidOsList.add(volumeInput);
            }
        }
        return androidOsList;
    }

    /**
     * Removes the com.android.os entries and adds their wifi entries back as NORM_GSM tethering entries, when the
     * transformation applies.
     * @param volumeList Volume list
     * @return Volume list
     */
    @NonNull
    @Override
    public ArrayList<ApplicationVolumeInput> filter(@NonNull ArrayList<ApplicationVolumeInput> volumeList) {
        // Sums and removal below only look at the "com.android.os" rows.
        ArrayList<ApplicationVolumeInput> androidOsList = filterAndroidOs(volumeList);
        boolean shouldTransform = false;
        // on Oreo and newer the entries are always transformed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shouldTransform = true;
        }
        if(!shouldTransform) {
            long mobileDownload = 0;
            long wifiUpload = 0;

            long mobileUpload = 0;
            long wifiDownload = 0;

            // UNKNOWN rows count toward neither the mobile sums nor the wifi sums.
            for(ApplicationVolumeInput newVolumeLine : androidOsList) {
                switch(newVolumeLine.getGeneration()) {
                    case NORM_2G:
                    case NORM_3G:
                    case NORM_4G:
                    case NORM_5G:
                    case NORM_GSM:
                        mobileDownload += newVolumeLine.getDownloadedBytes();
                        mobileUpload += newVolumeLine.getUploadedBytes();
                        break;
                    case WIFI:
                        wifiDownload += newVolumeLine.getDownloadedBytes();
                        wifiUpload += newVolumeLine.getUploadedBytes();
                        break;
                    case UNKNOWN:
                        break;
                }
            }
            // The mobile download is compared with the wifi upload, and the mobile upload with the
            // wifi download. Example: mobile download 1000 and wifi upload 960 give
            // |1000-960|/1000 = 0.04, which passes.
            double downloadDifference = (mobileDownload == 0) ? 0 : ((double) Math.abs(mobileDownload - wifiUpload) / (double) mobileDownload);
            double uploadDifference = (mobileUpload == 0) ? 0 : ((double) Math.abs(mobileUpload - wifiDownload) / (double) mobileUpload);

            // Both ratios must be strictly above 0. An exact match or a zero mobile volume gives
            // 0, so those rows are not transformed.
            shouldTransform = (downloadDifference > 0 && downloadDifference <= MAX_ACCEPTED_DIFF)
                    && (uploadDifference > 0 && uploadDifference <= MAX_ACCEPTED_DIFF);
        }
        if(shouldTransform) {
            // Works on a copy, so the caller's list is never changed. Without a transform, the
            // caller's list is returned as is.
            ArrayList<ApplicationVolumeInput> filterList = new ArrayList<>(volumeList);
            // remove all com.android.os entries data
            filterList.removeAll(androidOsList);
            // convert the wifi entries of com.android.os to NORM_GSM tethering entries.
            for(ApplicationVolumeInput newVolumeLine : androidOsList) {
                // only wifi entries are added back.
                if(newVolumeLine.getGeneration() == EQNetworkGeneration.WIFI) {
                    // The version is left empty, and the package and app name both become
                    // "tethering".
                    ApplicationVolumeInput updatedVolumeLine = new ApplicationVolumeInput(
                            newVolumeLine.getParsingMethod(),
                            "tethering",
                            "",
                            "tethering",
                            newVolumeLine.getState(),
                            newVolumeLine.getRoaming(),
                            EQNetworkGeneration.NORM_GSM,
                            newVolumeLine.getStartTime(),
                            newVolumeLine.getEndTime(),
                            newVolumeLine.getDownloadedBytes(),
                            newVolumeLine.getUploadedBytes(),
                            newVolumeLine.isDataActivity(),
                            newVolumeLine.isScreenOn(),
                            newVolumeLine.getSubscriberId(),
                            newVolumeLine.getSubscriptionId()
                    );

                    filterList.add(updatedVolumeLine);
                }
            }
            return filterList;
        }
        return volumeList;
    }
}
