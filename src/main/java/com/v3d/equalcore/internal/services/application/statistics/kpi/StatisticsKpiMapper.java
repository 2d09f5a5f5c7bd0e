/*
 * Copies one cube model into a new application statistics KPI. Context fields come from the
 * caller: the call id, the SIM part and the battery part. Technology, network state and every
 * volume, throughput, duration and launch figure come from the model. A model carries a single
 * value for each of these, so the start and end parts are filled from the same source.
 */
package com.v3d.equalcore.internal.services.application.statistics.kpi;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.kpi.base.EQApplicationStatisticsKpi;
import com.v3d.equalcore.internal.kpi.part.EQApplicationStatisticsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.services.application.statistics.cube.read.ApplicationStatisticsCubeModel;

public class StatisticsKpiMapper {

    @NonNull
    public EQApplicationStatisticsKpi toKpi(@NonNull ApplicationStatisticsCubeModel cubeModel,
                                            @NonNull EQSimKpiPart simInfo,
                                            @NonNull EQBatteryKpiPart batteryInfo,
                                            int callId) {

        final EQApplicationStatisticsKpi kpi = new EQApplicationStatisticsKpi();
        // The call id becomes the campaign id; StatisticsTask passes its configured priority
        // through the generator to this point.
        kpi.setCampaignId(callId);
        // The model date is reused as the session id.
        kpi.setSessionId(cubeModel.getDate());
        kpi.setTechnologyStart(new EQTechnologyKpiPart(cubeModel.getTechnologyNetwork()));
        kpi.setTechnologyEnd(new EQTechnologyKpiPart(cubeModel.getTechnologyNetwork()));
        // Two calls build two distinct radio parts, so changing one later does not affect the
        // other.
        kpi.setRadioInfoStart(toRadioPart(cubeModel));
        kpi.setRadioInfoEnd(toRadioPart(cubeModel));
        kpi.setSimInfos(simInfo);
        // The same battery object is stored as both start and end, so any later change to it shows
        // in both.
        kpi.setBatteryInfoStart(batteryInfo);
        kpi.setBatteryInfoEnd(batteryInfo);
        kpi.setSimInfos(simInfo);

        // The part is taken from the KPI and changed in place, so the setters below write straight
        // into the returned KPI.
        final EQApplicationStatisticsKpiPart kpiPart = kpi.getApplicationStatisticsKpiPart();
        kpiPart.setApplicationName(cubeModel.getApplicationName());
        kpiPart.setApplicationVersion(cubeModel.getApplicationVersion());
        kpiPart.setPackageName(cubeModel.getApplicationPackageName());
        // The parser method name is carried in the free field.
        kpiPart.setFreeFieldInfo(cubeModel.getParserMethod());
        kpiPart.setDownloadVolume(cubeModel.getDownloadVolume());
        kpiPart.setUploadVolume(cubeModel.getUploadVolume());
        // The model's time span is reported as the duration.
        kpiPart.setDuration(cubeModel.getTimeSpan());
        kpiPart.setTotalVolume(cubeModel.getTotalVolume());
        kpiPart.setVolumeDownloadBackground(cubeModel.getDownloadVolumeInBackground());
        kpiPart.setVolumeDownloadForeground(cubeModel.getDownloadVolumeInForeground());
        kpiPart.setVolumeUploadBackground(cubeModel.getUploadVolumeInBackground());
        kpiPart.setVolumeUploadForeground(cubeModel.getUploadVolumeInForeground());
        kpiPart.setLaunches(cubeModel.getLaunches());
        kpiPart.setTotalUseDuration(cubeModel.getTotalUseDuration());
        kpiPart.setUsagePercentiles(cubeModel.getUsagePercentile());
        kpiPart.setMaximumThroughputUpload(cubeModel.getUploadMaximumThroughput());
        kpiPart.setMaximumThroughputDownload(cubeModel.getDownloadMaximumThroughput());
        kpiPart.setThroughputPercentilesDownload(cubeModel.getDownloadPercentile());
        kpiPart.setThroughputPercentilesUpload(cubeModel.getUploadPercentile());
        kpiPart.setActivityTimeDownload(cubeModel.getDownloadActivityTime());
        kpiPart.setActivityTimeUpload(cubeModel.getUploadActivityTime());
        kpiPart.setAverageThroughputDownload(cubeModel.getDownloadAverageThroughput());
        kpiPart.setAverageThroughputUpload(cubeModel.getUploadAverageThroughput());
        kpiPart.setVolumeUploadScreenOn(cubeModel.getUploadVolumeInScreenOn());
        kpiPart.setVolumeDownloadScreenOn(cubeModel.getDownloadVolumeInScreenOn());

        return kpi;
    }

    /**
     * Builds a radio part that carries only the network state; every other radio field keeps what
     * the EQRadioKpiPart constructor sets.
     */
    @NonNull
    private EQRadioKpiPart toRadioPart(@NonNull ApplicationStatisticsCubeModel cubeModel) {

        final EQRadioKpiPart radioPart = new EQRadioKpiPart();

        // Set network state
        if(cubeModel.getRoaming() == 2) { // ROAMING
            // Only code 2 counts as roaming; 1, -1 or any other value falls to the home network
            // branch.
            radioPart.setNetState(EQNetworkStatus.ROAMING);

        } else { // Set as Home by default
            radioPart.setNetState(EQNetworkStatus.HOME_NETWORK);
        }

        return radioPart;
    }
}
