/*
 * Adds a Lambert projection of a KPI's GPS position to its custom data. Only a base KPI with a
 * valid GPS part passes, and its latitude, longitude and altitude go to LambertProjection.project,
 * whose first two outputs are stored.
 */
package com.v3d.equalcore.internal.kpi.filter.lambert;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQCustomKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.filter.KpiFilter;

/**
 * Filter storing the Lambert projection of the KPI position in its custom data
 *
 */
public class LambertFilter extends KpiFilter {

    @Override
    public boolean accept(EQKpiInterface kpiInterface) {

        if (!(kpiInterface instanceof EQKpiBase)) {
            return false;
        }

        EQLog.d("V3D-LAMBERT", "BEGIN");

        EQKpiBase kpi = (EQKpiBase) kpiInterface;

        //get GPS KPIPart
        EQGpsKpiPart gpsPart = kpi.getGpsInfos();
        // Without a valid fix there is nothing to project, so the KPI is rejected and its custom
        // data is left untouched.
        if (gpsPart == null || !gpsPart.isValid()) {
            EQLog.d("V3D-LAMBERT", "NO GPS");
            return false;
        }

        EQLog.d("V3D-LAMBERT", "DOING");

        double[] points = LambertProjection.project(gpsPart.getLatitude(), gpsPart.getLongitude(), gpsPart.getAltitude());
        if (points.length == 3) {

            // Created on demand so the projected values have somewhere to go when no custom data
            // exists yet.
            EQCustomKpiPart customKpiPart = kpi.getCustomKpiPart();
            if (customKpiPart == null) {
                customKpiPart = new EQCustomKpiPart();
                kpi.setCustomKpiPart(customKpiPart);
            }

            // Easting goes to the first custom double and northing to the second; the corrected
            // height in points[2] is not stored.
            customKpiPart.setCustomDouble1(points[0]);
            customKpiPart.setCustomDouble2(points[1]);

            return true;

        }


        return false;
    }
}
