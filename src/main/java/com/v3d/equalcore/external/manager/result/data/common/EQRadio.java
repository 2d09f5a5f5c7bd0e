/*
 * A parcelable radio snapshot: operator, data and network status, technology, band, cell
 * identifiers and signal values. Every identifier and measure is a boxed Integer or Double, so any
 * of them can be null and callers must check before unboxing.
 */
package com.v3d.equalcore.external.manager.result.data.common;

import android.os.Parcelable;

import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;

/**
 * The mobile network as the client sees it.
 */
public interface EQRadio extends Parcelable {
    String getOperatorName();

    EQDataStatus getDataStatus();

    EQNetworkStatus getNetworkStatus();

    EQNetworkGeneration getNetworkTechnology();

    String getBandLabel();

    Integer getLac();

    Integer getCellId();

    Integer getENodeB();

    Integer getTac();

    Integer getServedSignal();

    Integer getServedQuality();

    /**
     * The SNR is the only fractional measure; the others are whole numbers.
     */
    Double getSnr();

    Integer getBand();
}
