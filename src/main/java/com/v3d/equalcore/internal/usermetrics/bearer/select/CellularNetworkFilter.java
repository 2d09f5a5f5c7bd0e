package com.v3d.equalcore.internal.usermetrics.bearer.select;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;

public class CellularNetworkFilter {

    /***
     * Check if particular {@link EQRadioKpiPart} is mobile bearer related
     * @param radioKpiPart
     * @return True, if we are on a mobile bearer (neither WiFi nor unknown) in the home network or in national roaming, false otherwise
     */
    public boolean isMobileNetwork(@NonNull EQRadioKpiPart radioKpiPart) {
        // International roaming, any other net state, WiFi and unknown technology all give false,
        // even when the other condition holds.
        return radioKpiPart.getNetworkTechnology() != EQNetworkGeneration.WIFI &&
            radioKpiPart.getNetworkTechnology() != EQNetworkGeneration.UNKNOWN &&
            (radioKpiPart.getNetState() == EQNetworkStatus.HOME_NETWORK || radioKpiPart.getNetState() == EQNetworkStatus.ROAMING_NATIONAL);


    }
}
