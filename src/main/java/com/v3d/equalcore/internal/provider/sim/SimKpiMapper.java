/*
 * Copies a SIM snapshot's status, identifiers, labels and user preferences into the given
 * EQSimKpiPart and returns that same object. A null snapshot leaves the part untouched. The MSISDN
 * setting can override the device's number. MCC and MNC are set only when they are non-empty
 * strings of digits, so otherwise the part keeps its previous values.
 */
package com.v3d.equalcore.internal.provider.sim;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.radio.sim.SimInformationExtended;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.settings2.OverloadedKpiSettings;

public class SimKpiMapper {

    @NonNull
    private final OverloadedKpiSettings settings;

    public SimKpiMapper(@NonNull OverloadedKpiSettings settings) {
        this.settings = settings;
    }

    @NonNull
    public EQSimKpiPart fillKpi(@NonNull EQSimKpiPart kpiData, @Nullable SimInformationExtended infos) {

        if (infos != null) {
            kpiData.setStatus(SimStatusMapper.toEqStatus(infos.getSimStatus()));
            kpiData.setSubscriptionId(infos.getSubscriptionIdentifier());
            kpiData.setSlotNumber(infos.getSlotIndex());
            kpiData.setOperatorLabel(infos.getOperatorLabel());
            kpiData.setImsi(infos.getImsi());
            // Any non-null value configured for "SIM006" replaces the MSISDN read from the SIM.
            String overriddenMsisdn = settings.getKpiValue("SIM006");
            kpiData.setMsisdn(overriddenMsisdn == null ? infos.getMsisdn() : overriddenMsisdn);

            kpiData.setUserPreferenceData(infos.isDataEnabled());
            kpiData.setUserPreferenceVoice(infos.isVoiceEnabled());
            kpiData.setUserPreferenceMessage(infos.isMessageEnabled());

            // Mcc
            String mcc = infos.getMcc();
            // Parsing drops leading zeros: "208" gives 208 and "01" gives 1. A value such as "20F"
            // is skipped.
            if (!TextUtils.isEmpty(mcc) && TextUtils.isDigitsOnly(mcc)) {
                kpiData.setMcc(Integer.valueOf(mcc));
            }

            // Mnc
            String mnc = infos.getMnc();
            if (!TextUtils.isEmpty(mnc) && TextUtils.isDigitsOnly(mnc)) {
                kpiData.setMnc(Integer.valueOf(mnc));
            }
        }

        return kpiData;
    }
}
