/*
 * Collects throughput samples in two growing lists, one for download and one for upload.
 * EQVideoKpiPart stores it as a serialized blob, and duplicates and arrival order are kept.
 */
package com.v3d.equalcore.internal.kpi.part;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.enums.EQDirection;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Throughput samples of a transfer, download and upload apart, from which percentiles are read.
 */
public class EQPercentile implements Serializable {

    /**
     * Stored blobs are read back through Java serialization, so changing this value makes rows
     * already written unreadable.
     */
    private static final long serialVersionUID = 1;

    private final ArrayList<Double> mDl = new ArrayList<>();
    private final ArrayList<Double> mUl = new ArrayList<>();

    public void addPercDl(@Nullable Double value) {
        if (value != null) {
            mDl.add(value);
        }
    }

    public void addPercUl(@Nullable Double value) {
        if (value != null) {
            mUl.add(value);
        }
    }

    /**
     * Adds a sample to the download side for an incoming transfer, to the upload side otherwise
     */
    public void addPerc(EQDirection direction, double value) {
        // Any direction other than INCOMING, null included, goes to the upload list; the primitive
        // value is boxed first, so it is never dropped by the null test.
        if (direction == EQDirection.INCOMING) {
            addPercDl(value);
        } else {
            addPercUl(value);
        }
    }
}
