/*
 * Holds one handover as a timestamp plus copies of the mnc, mcc, cid, lac and technology of the
 * cell before and the cell after it. IshoProvider fills both cells with copyFrom, and IshoDatabase
 * reads them to build its insert values and duplicate query.
 */
package com.v3d.equalcore.internal.provider.handover;

import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;

/**
 * Class representing a handover record
 */

public class IshoRecord {
    /**
     * An inner, non-static class, so each instance belongs to an IshoRecord. Its ints stay 0 and
     * its technology stays null until copyFrom runs.
     */
    public class CellInfo2 {
        private int mnc;
        private int mcc;
        private int cid;
        private int lac;
        private EQNetworkType technology;

        /**
         * The ints are copied by value, so later changes to the radio part do not affect the
         * record.
         */
        public void copyFrom(EQRadioKpiPart part){
            this.mnc = part.getMnc();
            this.mcc = part.getMcc();
            this.cid = part.getCid();
            this.lac = part.getLac();
            this.technology = part.getTechnology();
        }

        public int getLac() {
            return lac;
        }

        public int getMcc() {
            return mcc;
        }

        public int getMnc() {
            return mnc;
        }

        public EQNetworkType getTechnology() {
            return technology;
        }

        public int getCid() {
            return cid;
        }
    }

    private long timestamp;
    /**
     * Both cells are created up front, so the getters never return null and callers can copy into
     * them directly.
     */
    private CellInfo2 oldCell = new CellInfo2();
    private CellInfo2 newCell = new CellInfo2();

    public long getTimestamp() {
        return timestamp;
    }

    public CellInfo2 getNewCell() {
        return newCell;
    }

    public CellInfo2 getOldCell() {
        return oldCell;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
