/*
 * Holds only the Source enum and cannot be instantiated.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2;

/**
 * Raw radio reading of the monitoring pipeline
 */
public final class RawRadio {

    /**
     * Where the cell values of a reading come from; the ordinal is the code stored with the radio part
     */
    public enum Source {
        /**
         * Stored codes follow declaration order, so new sources must go at the end.
         */
        NOT_AVAILABLE,
        CELL_INFO,
        CELL_LOCATION,
        CELL_LOCATION_SIGNAL_STRENGTH,
        MULTIPLE
    }

    private RawRadio() {
    }
}
