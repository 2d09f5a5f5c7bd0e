/*
 * Fills a GPS KPI part from a location reading, first turning the reading's source into a status
 * through LocationStatusMapper. A null reading, or one whose source maps to NOT_AVAILABLE, leaves
 * the part untouched. Otherwise the status and every position field are overwritten, and the same
 * part instance is returned.
 */
package com.v3d.equalcore.internal.provider.mapping.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.location.LocationInformation;
import com.v3d.equalcore.external.manager.result.enums.EQLocationStatus;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;

public class GpsKpiMapper {

    /**
     * Convert LocationInformation to GpsKpiPart
     *
     * @param gpsKpi       part to fill, left untouched when the location source is not available
     * @param locationInfo source info
     * @return filled GpsKpiPart
     */
    @NonNull
    public EQGpsKpiPart fillGpsPart(@NonNull EQGpsKpiPart gpsKpi, @Nullable LocationInformation locationInfo) {
        if (null != locationInfo) {
            EQLocationStatus status = LocationStatusMapper.toLocationStatus(locationInfo.getSource());

            // A null source also ends up here, because LocationStatusMapper maps null to
            // NOT_AVAILABLE; DISABLED does not, so it still fills the part.
            if (status == EQLocationStatus.NOT_AVAILABLE) {
                return gpsKpi;
            }

            gpsKpi.setStatus(status);
            gpsKpi.setAccuracy((double) locationInfo.getAccuracy());
            gpsKpi.setAltitude(locationInfo.getAltitude());
            gpsKpi.setLatitude(locationInfo.getLatitude());
            gpsKpi.setLongitude(locationInfo.getLongitude());
            gpsKpi.setProvider(locationInfo.getProvider());
            gpsKpi.setSpeed(locationInfo.getSpeed());
            gpsKpi.setTime(locationInfo.getTime());

        }
        return gpsKpi;
    }
}
