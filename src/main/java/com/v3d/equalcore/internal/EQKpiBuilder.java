/*
 * Fills KPI objects with ids and with device, radio, Wi-Fi, SIM, battery, technology and APN data
 * from a KpiProviderService. One instance is created by init and observes a ConfigObservable. It
 * keeps the latest KernelConfiguration in campaignSource, which update replaces whenever a
 * ResultHolder is published. setIdsWithIteration and createBootKpi read that config. The fill
 * methods come in start, end, slot and snapshot forms that funnel into fillProvidersForSlot, where
 * a null slot means device-wide values.
 */
package com.v3d.equalcore.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.config.KernelConfiguration;
import com.v3d.equalcore.internal.observer.ConfigObservable;
import com.v3d.equalcore.internal.observer.ResultHolder;
import com.v3d.equalcore.internal.scenario.criteria.Criteria2;
import com.v3d.equalcore.internal.scenario.criteria.UrlRangeCriteria;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.kpi.DeviceInformationKpiPart;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiBaseFull;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpi.base.EQSnapshotKpi;
import com.v3d.equalcore.internal.kpi.part.EQApnKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTechnologyKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.usermetrics.UserMetricsService;
import com.v3d.equalcore.internal.usermetrics.processor.UserMetricsProcessor;

import java.util.Observable;
import java.util.Observer;

/**
 * A builder for EQKpi objects used for filling base kpi info (sim, network info, etc.)
 * with the help of given {@link KpiProviderService}
 *
 */
public class EQKpiBuilder implements Observer {

    // Singleton instance.
    @Nullable
    private static EQKpiBuilder instance;

    /**
     * Guards both creation in init and reads in getInstance, so no caller sees a half-built
     * instance.
     */
    @NonNull
    private final static Object instanceLock = new Object();


    /** Config of current campaign. */
    @Nullable
    private KernelConfiguration campaignSource;



    /**
     * Private constructor for singleton pattern.
     * @param pSource trigger observable.
     */
    private EQKpiBuilder(@NonNull ConfigObservable pSource, @NonNull KernelConfiguration pConfig) {
        // Observer registration happens only here, so only the first ConfigObservable passed to
        // init ever feeds updates.
        pSource.addObserver(this);
        campaignSource = pConfig;
    }

    /**
     * After the first call the arguments are ignored and the existing instance is returned, so the
     * config then changes only through update.
     */
    public static EQKpiBuilder init(@NonNull ConfigObservable pSource, @NonNull KernelConfiguration pConfig) {

        synchronized (instanceLock) {

            if(instance == null) {

                instance = new EQKpiBuilder(pSource, pConfig);
            }

            return instance;

        }
    }

    /**
     * Set initial values (before the kpi processing).<br>
     * @param pKpi the kpi to set values to.
     */
    public void setStartInfo(@NonNull EQKpiBase pKpi, @NonNull EQSnapshotKpi pSnapshot) {
        // Copies snapshot parts into the start slots, including SIM info, which setEndInfo never
        // touches.
        pKpi.setRadioInfoStart(pSnapshot.getRadioInfo());
        pKpi.setWifiInfoStart(pSnapshot.getWiFiInfo());
        pKpi.setSimInfos(pSnapshot.getSimInfo());
        pKpi.setBatteryInfoStart(pSnapshot.getBatteryInfo());
        pKpi.setTechnologyStart(pSnapshot.getTechnologyInfo());
    }

    /**
     * Updates the campaign config when a {@link ResultHolder} is notified.
     * @param pSource : The source object.
     * @param pData : the notified data.
     */
    @Override
    public void update(Observable pSource, Object pData) {

        // Any other payload, including null, is ignored and the current config is kept.
        if(pData instanceof ResultHolder){
            campaignSource = (((ResultHolder) pData).getSource());
        }

    }

    public static EQKpiBuilder getInstance() {

        synchronized (instanceLock) {
            // Returns null until init has run.
            return instance;
        }
    }

    /**
     * Create and fill a {@link EQBootKpi} using the given {@link KpiProviderService}.
     *
     * @param pFlag the boot flag.
     * @param pProviderService the provider service.
     * @return created and filled kpi.
     */
    @Nullable
    public EQBootKpi createBootKpi(@NonNull EQBootFlag pFlag, @NonNull KpiProviderService pProviderService) {

        // Returns null when no config is held, or when its debug_manager parameter is not a
        // UrlRangeCriteria. It also returns null when the flag is technical and the range maximum
        // is 5 or more. Example: max 3 sends every flag, while max 7 sends only non-technical
        // flags.
        if(campaignSource != null) {

            Criteria2 dbgSamplingCriteria = campaignSource.getParameter("debug_manager");
            if (dbgSamplingCriteria instanceof UrlRangeCriteria) {
                boolean shouldSend = ((UrlRangeCriteria)dbgSamplingCriteria).getMax() < 5;

                if(!pFlag.isTechnical() || shouldSend) {
                    // Sample and fill a boot kpi
                    EQBootKpi kpi = new EQBootKpi(pFlag);
                    // The session id is the creation time in milliseconds, so boot KPIs built in
                    // the same millisecond share it.
                    kpi.setSessionId(System.currentTimeMillis());
                    // Fill the kpi part
                    pProviderService.fillKpi2(kpi.getDeviceKpiPart());
                    pProviderService.fillKpi2(kpi.getSimInfos());

                    //update userMetric model with boot event
                    UserMetricsService userMetricsManager = pProviderService.getDeviceInfo().getUserMetricsManager();
                    // The best customer bearer is set only when device info offers a user metrics
                    // service that yields a processor; otherwise the KPI is returned without it.
                    if(null != userMetricsManager) {
                        UserMetricsProcessor processor = userMetricsManager.startInternal();
                        if (null != processor ) {
                            kpi.setBestCustomerBearer(processor.getValue());
                        }
                    }

                    return kpi;
                }
            }
        }

        return null;
    }

    /**
     * Fill A full KPI.
     *
     * @param pKpi the base kpi to fill
     * @param pSessionId which will be assigned to {@link EQKpiBaseFull#setSessionId(long)}.
     * @param pScenarioId which will be assigned to {@link EQKpiBaseFull#setScenarioId(long)}.
     * @param pProviderService the provider service.
     */
    public void fillFullKpi(@NonNull EQKpiBaseFull pKpi, long pSessionId, long pScenarioId, @NonNull KpiProviderService pProviderService) {
        // -1 marks no iteration, so the KPI's iteration is left untouched. The full variant passes
        // radioInfoEnd as the APN receiver, so the APN label lands in the end radio part.
        fillFullKpiWithIteration(pKpi, pSessionId, pScenarioId, -1, pProviderService);
    }

    /**
     * Fill A full KPI.
     *
     * @param pKpi the base kpi to fill
     * @param pSessionId which will be assigned to {@link EQKpiBaseFull#setSessionId(long)}.
     * @param pScenarioId which will be assigned to {@link EQKpiBaseFull#setScenarioId(long)}.
     * @param pIteration which will be assigned to {@link EQKpiBaseFull#setIteration(int)}.
     * @param pProviderService the provider service.
     */
    public void fillFullKpiWithIteration(@NonNull EQKpiBaseFull pKpi, long pSessionId, long pScenarioId, int pIteration,
                                         @NonNull KpiProviderService pProviderService) {

        // Set the kpi ids.
        setIdsWithIteration(pKpi, pSessionId, pScenarioId, pIteration);

        // Fill base kpi.
        fillProvidersForSlot(pProviderService,
                pKpi.getRadioInfoStart(),  pKpi.getWifiInfoStart(), pKpi.getSimInfos(),
                pKpi.getBatteryInfoStart(), pKpi.getRadioInfoEnd(), pKpi.getTechnologyStart(), pKpi.getDeviceInformationKpiPart(), null);

    }


    /**
     * Fill a basic KPI.
     *
     * @param pKpi the base kpi to fill
     * @param pSessionId which will be assigned to {@link EQKpiBaseFull#setSessionId(long)}.
     * @param pScenarioId which will be assigned to {@link EQKpiBaseFull#setScenarioId(long)}.
     * @param pProviderService the provider service.
     */
    public void fillKpi(@NonNull EQKpiBase pKpi, long pSessionId, long pScenarioId, @NonNull KpiProviderService pProviderService) {

        // Delegates with iteration -1. The chain reaches fillProviders with no APN receiver, so
        // the APN is queried but its label is not stored on a basic KPI.
        fillKpiWithIteration(pKpi, pSessionId, pScenarioId, -1, pProviderService);
    }

    /**
     * Fill a basic KPI.
     *
     * @param pKpi the base kpi to fill
     * @param pSessionId which will be assigned to {@link EQKpiBaseFull#setSessionId(long)}.
     * @param pScenarioId which will be assigned to {@link EQKpiBaseFull#setScenarioId(long)}.
     * @param pIteration which will be assigned to {@link EQKpiBaseFull#setIteration(int)}.
     * @param pProviderService the provider service.
     */
    public void fillKpiWithIteration(@NonNull EQKpiBase pKpi, long pSessionId, long pScenarioId, int pIteration,
                                     @NonNull KpiProviderService pProviderService) {

        // Set the kpi ids.
        setIdsWithIteration(pKpi, pSessionId, pScenarioId, pIteration);

        // Fill base kpi.
        fillProviders(pProviderService,
                pKpi.getRadioInfoStart(), pKpi.getWifiInfoStart(), pKpi.getSimInfos(),
                pKpi.getBatteryInfoStart(), null, pKpi.getDeviceInformationKpiPart(), pKpi.getTechnologyStart());
    }

    /**
     * Fill a basic KPI.
     * Radio / Technology are filled for the given slot
     *
     * @param pKpi the base kpi to fill
     * @param pSessionId which will be assigned to {@link EQKpiBaseFull#setSessionId(long)}.
     * @param pScenarioId which will be assigned to {@link EQKpiBaseFull#setScenarioId(long)}.
     * @param pIteration which will be assigned to {@link EQKpiBaseFull#setIteration(int)}.
     * @param pSlot the slot for the radio / technology / sim filling
     */
    public void fillKpiWithSlot(@NonNull EQKpiBase pKpi, long pSessionId, long pScenarioId, int pIteration, int pSlot,
                                @NonNull KpiProviderService pProviderService) {

        // Set the kpi ids.
        setIdsWithIteration(pKpi, pSessionId, pScenarioId, pIteration);

        // Fill base kpi.
        fillProvidersForSlot(pProviderService,
                pKpi.getRadioInfoStart(), pKpi.getWifiInfoStart(), pKpi.getSimInfos(),
                pKpi.getBatteryInfoStart(), null, pKpi.getTechnologyStart(),  pKpi.getDeviceInformationKpiPart(), pSlot);
    }

    /**
     * Set the kpi ids.
     *
     * @param pKpi the base kpi to fill
     * @param pSessionId which will be assigned to {@link EQKpiBase#setSessionId(long)}.
     * @param pScenarioId which will be assigned to {@link EQKpiBase#setScenarioId(long)}.
     */
    public void setIds(@NonNull EQKpiBase pKpi, long pSessionId, long pScenarioId) {
        // Same as setIdsWithIteration with -1, keeping the KPI's existing iteration.
        setIdsWithIteration(pKpi, pSessionId, pScenarioId, -1);
    }

    /**
     * Session and scenario ids are always written. Campaign and group ids come from the current
     * config and stay unchanged when none is held.
     */
    public void setIdsWithIteration(@NonNull EQKpiBase pKpi, long pSessionId, long pScenarioId, int pIteration) {
        pKpi.setSessionId(pSessionId);
        pKpi.setScenarioId(pScenarioId);

        // -1 means no iteration
        if (pIteration != -1) {
            pKpi.setIteration(pIteration);
        }

        if(campaignSource != null) {
            pKpi.setCampaignId(campaignSource.getVersion());

            pKpi.setGroupId(campaignSource.getFlags());
        }
    }

    /**
     * Fill the end values of a basic kpi.<br>
     * Those values should be filled, at the end of kpi processing.<br>
     *
     * @param pKpi the kpi to fill.
     * @param pProviderService the provider service.
     */
    public void fillKpiEnd(@NonNull EQKpiBase pKpi, @NonNull KpiProviderService pProviderService) {

        // Refreshes end battery, radio, technology and Wi-Fi plus device information, all
        // device-wide; SIM and APN are not refreshed at the end.
        pProviderService.fillKpi2(pKpi.getBatteryInfoEnd());
        pProviderService.fillKpi2(pKpi.getRadioInfoEnd());
        pProviderService.fillKpi2(pKpi.getTechnologyEnd());
        pProviderService.fillKpi2(pKpi.getWifiInfoEnd());
        pProviderService.fillKpi2(pKpi.getDeviceInformationKpiPart());
    }

    /**
     * Fill the end values of a basic kpi.<br>
     * Those values should be filled, at the end of kpi processing.<br>
     * Radio / technology are filtered for the given slot.
     *
     * @param pKpi the kpi to fill.
     * @param pProviderService the provider service.
     */
    public void fillKpiEndForSlot(@NonNull EQKpiBase pKpi, int pSlot, @NonNull KpiProviderService pProviderService) {

        // Radio and technology use the slot while battery and Wi-Fi stay device-wide; unlike
        // fillKpiEnd, device information is not filled.
        pProviderService.fillKpiForSlot(pSlot, pKpi.getRadioInfoEnd());
        pProviderService.fillKpiForSlot(pSlot, pKpi.getTechnologyEnd());
        pProviderService.fillKpi2(pKpi.getBatteryInfoEnd());
        pProviderService.fillKpi2(pKpi.getWifiInfoEnd());
    }

    /**
     * Fill the end values of a full base kpi.<br>
     * Those values should be filled, at the end of kpi processing.<br>
     *
     * @param pKpi the kpi to fill.
     * @param pProviderService the provider service.
     */
    public void fillFullKpiEnd(@NonNull EQKpiBaseFull pKpi, @NonNull KpiProviderService pProviderService) {

        // radioInfoEnd is passed both as the radio part and as the APN receiver, so the radio part
        // is filled first and the APN label written into its extended part afterwards.
        // fillProviders takes device information before technology, the reverse of
        // fillProvidersForSlot.
        fillProviders(pProviderService,
                pKpi.getRadioInfoEnd(), pKpi.getWifiInfoEnd(), pKpi.getSimInfos(),
                pKpi.getBatteryInfoEnd(), pKpi.getRadioInfoEnd(), pKpi.getDeviceInformationKpiPart(), pKpi.getTechnologyEnd());
    }

    /**
     * Fill the end values of a full base kpi.<br>
     * Those values should be filled, at the end of kpi processing.<br>
     * Radio / technology are filtered for the given slot.
     *
     * @param pKpi the kpi to fill.
     * @param pSlot the slot to filter.
     * @param pProviderService the provider service.
     */
    public void fillFullKpiEndForSlot(@NonNull EQKpiBaseFull pKpi, int pSlot, @NonNull KpiProviderService pProviderService) {

        // Like fillFullKpiEnd but with the slot applied to radio, SIM and technology; arguments
        // follow fillProvidersForSlot order, technology before device information.
        fillProvidersForSlot(pProviderService,
                pKpi.getRadioInfoEnd(), pKpi.getWifiInfoEnd(), pKpi.getSimInfos(),
                pKpi.getBatteryInfoEnd(), pKpi.getRadioInfoEnd(), pKpi.getTechnologyEnd(), pKpi.getDeviceInformationKpiPart(), pSlot);
    }

    /**
     * Set end values to given KPI.
     *
     * @param pKpi : {@link EQKpiBase} instance to set end values to.
     * @param pSnapshot : {@link EQSnapshotKpi} containing all end values.
     */
    public void setEndInfo(@NonNull EQKpiBase pKpi, @NonNull EQSnapshotKpi pSnapshot) {

        // SIM info is not copied; setStartInfo sets it once for the whole KPI.
        pKpi.setRadioInfoEnd(pSnapshot.getRadioInfo());
        pKpi.setWifiInfoEnd(pSnapshot.getWiFiInfo());
        pKpi.setBatteryInfoEnd(pSnapshot.getBatteryInfo());
        pKpi.setTechnologyEnd(pSnapshot.getTechnologyInfo());
    }

    /**
     * Fill all given kpi part.<br>
     * Note that ApnKpi will be directly added to radioEndPart.<br>
     *
     * @param pProviderService the provider service to ask kpi infos to.
     * @param pRadinoInfo the radio info kpi part to fill.
     * @param pWifiInfo the wifi info kpi part to fill.
     * @param pSimInfo the sim info kpi part to fill.
     * @param pBatteryInfo the battery info kpi part to fill.
     * @param pRadioEndPart the radio info kpi part receiving the APN label.
     */
    void fillProviders(@NonNull KpiProviderService pProviderService,
                       @Nullable EQRadioKpiPart pRadinoInfo, @Nullable EQWiFiKpiPart pWifiInfo, @Nullable EQSimKpiPart pSimInfo,
                       @Nullable EQBatteryKpiPart pBatteryInfo, @Nullable EQRadioKpiPart pRadioEndPart, @Nullable DeviceInformationKpiPart pDeviceInformationKpiPart,
                       @Nullable EQTechnologyKpiPart pTechnologyPart){
        // Passes a null slot, which makes every part device-wide.
        fillProvidersForSlot(pProviderService,
                pRadinoInfo, pWifiInfo, pSimInfo,
                pBatteryInfo, pRadioEndPart, pTechnologyPart, pDeviceInformationKpiPart, null);
    }

    /**
     * Fill all given kpi part.<br>
     * Note that ApnKpi will be directly added to radioEndPart.<br>
     *
     * @param pProviderService the provider service to ask kpi infos to.
     * @param pRadinoInfo the radio info kpi part to fill.
     * @param pWifiInfo the wifi info kpi part to fill.
     * @param pSimInfo the sim info kpi part to fill.
     * @param pBatteryInfo the battery info kpi part to fill.
     * @param pRadioEndPart the radio info kpi part receiving the APN label.
     * @param pSlot the optionnal slot for radio / sim / technology part
     */
    void fillProvidersForSlot(@NonNull KpiProviderService pProviderService,
                              @Nullable EQRadioKpiPart pRadinoInfo, @Nullable EQWiFiKpiPart pWifiInfo, @Nullable EQSimKpiPart pSimInfo,
                              @Nullable EQBatteryKpiPart pBatteryInfo, @Nullable EQRadioKpiPart pRadioEndPart, @Nullable EQTechnologyKpiPart pTechnologyPart,
                              @Nullable DeviceInformationKpiPart pDeviceInformationKpiPart, @Nullable Integer pSlot){

        // Null parts are skipped. With a slot, radio, SIM and technology are filled for that slot,
        // while Wi-Fi, battery and device information are always device-wide.
        if(pRadinoInfo != null) {
            if (pSlot != null) {
                pProviderService.fillKpiForSlot(pSlot, pRadinoInfo);
            } else {
                pProviderService.fillKpi2(pRadinoInfo);
            }
        }

        if(pWifiInfo != null)
            pProviderService.fillKpi2(pWifiInfo);

        if(pSimInfo != null) {
            if (pSlot != null) {
                pProviderService.fillKpiForSlot(pSlot, pSimInfo);
            } else {
                pProviderService.fillKpi2(pSimInfo);
            }
        }

        if(pBatteryInfo != null)
            pProviderService.fillKpi2(pBatteryInfo);

        if (pTechnologyPart != null) {
            if (pSlot != null) {
                pProviderService.fillKpiForSlot(pSlot, pTechnologyPart);
            } else {
                pProviderService.fillKpi2(pTechnologyPart);
            }
        }

        /** specific treatment for APN **/
        EQApnKpiPart apnPart = pProviderService.fillKpi2(new EQApnKpiPart());
        // The APN is requested on every call, even without a receiver. Its label is copied only
        // when both an APN and pRadioEndPart are present.
        if(apnPart != null && apnPart.getApn() != null){
            if(pRadioEndPart != null){
                pRadioEndPart.getRadioKpiPartExtended().setApn(apnPart.getApn().getApnLabel());
            }
        }

        // Device information is filled last, after the APN step.
        if (pDeviceInformationKpiPart != null) {
            pProviderService.fillKpi2(pDeviceInformationKpiPart);
        }

    }

    /**
     * Timestamps first, then fills radio, SIM and technology for the slot and Wi-Fi and battery
     * device-wide. It returns the same object and fetches no APN or device information.
     */
    @NonNull
    public EQSnapshotKpi fillSnapshotForSlot(@NonNull EQSnapshotKpi pKpi, int pSlot, @NonNull KpiProviderService pProviderService) {
        pKpi.setTimeStamp(System.currentTimeMillis());

        // Radio info.
        pProviderService.fillKpiForSlot(pSlot, pKpi.getRadioInfo());

        // Wi-Fi info.
        pProviderService.fillKpi2(pKpi.getWiFiInfo());

        // Sim info.
        pProviderService.fillKpiForSlot(pSlot, pKpi.getSimInfo());

        // Battery info.
        pProviderService.fillKpi2(pKpi.getBatteryInfo());

        // Technology info.
        pProviderService.fillKpiForSlot(pSlot, pKpi.getTechnologyInfo());

        return pKpi;
    }


    /**
     * Fill a {@link EQSnapshotKpi} using <i>pProviderService</i>.
     * @param pKpi {@link EQSnapshotKpi} to fill.
     * @param pProviderService : {@link KpiProviderService} used to fill pKpi parts.
     * @return the pKpi param
     */
    public EQSnapshotKpi fillSnapshot(@NonNull EQSnapshotKpi pKpi, @NonNull KpiProviderService pProviderService) {
        pKpi.setTimeStamp(System.currentTimeMillis());

        // No APN receiver and no device part are given, so the APN is queried and dropped and
        // every part is device-wide.
        fillProviders(pProviderService, pKpi.getRadioInfo(), pKpi.getWiFiInfo(), pKpi.getSimInfo(), pKpi.getBatteryInfo(), null, null, pKpi.getTechnologyInfo());

        return pKpi;
    }

}
