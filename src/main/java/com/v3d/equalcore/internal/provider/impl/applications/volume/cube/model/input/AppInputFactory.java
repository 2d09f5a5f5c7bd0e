/*
 * Builds one ApplicationVolumeInput from a measured ApplicationVolume and the ApplicationInfo of
 * its app, turning the volume's integer connection type into an EQNetworkGeneration on the way.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.volume.g.c.d.ApplicationVolume;
import com.v3d.equalcore.internal.provider.impl.applications.volume.source.application.loader.model.ApplicationInfo;

class AppInputFactory {
    @NonNull
    public ApplicationVolumeInput createInput(int parseMethod, @NonNull ApplicationVolume appVolume, @NonNull ApplicationInfo applicationInfo) {
        // Identity fields come from applicationInfo and traffic fields from appVolume. The two
        // false arguments start the data-activity and screen-on flags as false, and
        // DataActivityFilter can later overwrite them.
        return new ApplicationVolumeInput(parseMethod,
                applicationInfo.getPackageName(),
                applicationInfo.getApplicationVersion(),
                applicationInfo.getApplicationName(),
                appVolume.getBackgroundMode(),
                appVolume.getRoaming(),
                toNetworkGeneration(appVolume.getConnectionType()),
                appVolume.getBeginTimestamp(),
                appVolume.getEndTimestamp(),
                appVolume.getDownloadedBytes(),
                appVolume.getUploadedBytes(),
                false,
                false,
                appVolume.getSubscriberId(),
                appVolume.getSubscriptionId());
    }

    @NonNull
    public EQNetworkGeneration toNetworkGeneration(int genMode) {
        // Only 0 maps to NORM_GSM, and only 1 and 3 map to WIFI. 2, -1 and every other value give
        // UNKNOWN, so a connection type of 3 yields WIFI while 5 yields UNKNOWN.
        switch (genMode) {
            case 0:
                return EQNetworkGeneration.NORM_GSM;
            case 1:
                return EQNetworkGeneration.WIFI;
            case 2:
            case -1:
                return EQNetworkGeneration.UNKNOWN;
            case 3:
                return EQNetworkGeneration.WIFI;
            default:
                return EQNetworkGeneration.UNKNOWN;
        }
    }
}
