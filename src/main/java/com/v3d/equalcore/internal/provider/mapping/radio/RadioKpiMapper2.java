/*
 * Copies serving-cell identifiers and signal measurements from a radio reading into an extended
 * radio KPI part. The part is changed in place and returned. A null reading, or one without cell
 * information, leaves it unchanged.
 */
package com.v3d.equalcore.internal.provider.mapping.radio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.android.library.radio.radio.model.RadioInformation;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPartExtended;

public class RadioKpiMapper2 {

    @NonNull
    public EQRadioKpiPartExtended fillRadioPart(
            @NonNull EQRadioKpiPartExtended radioKpi,
            @Nullable RadioInformation radioInfo
    ) {

        if (null != radioInfo) {
            CellInformation cellInformation = radioInfo.getCellInformation();

            if (cellInformation != null) {
                // The identifiers are copied as they come, so a null from the cell overwrites the
                // part's earlier value.
                radioKpi.setPsc(cellInformation.getPsc());
                radioKpi.setRnc(cellInformation.getRnc());
                radioKpi.setCqi(cellInformation.getCqi());
                radioKpi.setPci(cellInformation.getPci());
                radioKpi.setEnodeB(cellInformation.getENodeB());
                // The part's CI field takes the cell's 4G cell id.
                radioKpi.setCI(cellInformation.getCid4G());
                // The three measurements arrive as nullable Integer and become float only when
                // present. A missing value keeps whatever the part already held and avoids
                // unboxing null.
                Integer temp = cellInformation.getServedSignal();
                if (temp != null) {
                    radioKpi.setServedSignal(temp.floatValue());
                }
                temp = cellInformation.getServedQuality();
                if (temp != null) {
                    radioKpi.setServedQuality(temp.floatValue());
                }
                temp = cellInformation.getSnr();
                if (temp != null) {
                    radioKpi.setSnr(temp.floatValue());
                }
            }
        }

        return radioKpi;
    }
}
