/*
 * Holds the network technology (bearer) of one KPI as a database row, persisted by ORMLite with
 * the enum stored as an integer column. Callers set the bearer directly, from a copy, or from a
 * public network generation. The setter and reset() put UNKNOWN in place of a missing value. The
 * proto getters then report UNKNOWN and null alike as absent, while toString() and formatKpi()
 * write the bearer's key.
 */
package com.v3d.equalcore.internal.kpi.part;

import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.utils.EnumConverter;

@DatabaseTable(tableName = EQTechnologyKpiPart.TABLE_NAME)
public class EQTechnologyKpiPart extends KpiPart {
    /**
     * Serial uid
     */
    private static final long serialVersionUID = 1L;

    /**
     * Name of the table in database
     */
    public static final String TABLE_NAME = "technology_kpipart";

    /**
     * Id of the table
     */
    public static final String FIELD_ID = "technology_part_id";

    /**
     * Id in db
     */
    @DatabaseField(columnName = EQTechnologyKpiPart.FIELD_ID, generatedId = true)
    private int mId;

    /**
     * Technology bearer
     */
    @DatabaseField(columnName = "technology_bearer", dataType = DataType.ENUM_INTEGER)
    private EQNetworkType mTechnologyBearer = EQNetworkType.UNKNOWN;


    /**
     * Formatted KPI text is whatever toString() gives, that is, the bearer's key as decimal text.
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public int getId() {
        return mId;
    }


    @Nullable
    public Integer getProtoTechnologyBearerKey() {
        // UNKNOWN and null both give null, so a proto field built from this stays unset instead of
        // carrying UNKNOWN's key.
        if(mTechnologyBearer != null && !mTechnologyBearer.equals(EQNetworkType.UNKNOWN)) {
            return mTechnologyBearer.getKey();
        }
        return null;
    }

    @Nullable
    public EQNetworkDetailedGeneration getProtoTechnologyBearerNorm() {
        // Follows the same absent rule as getProtoTechnologyBearerKey().
        if(mTechnologyBearer != null && !mTechnologyBearer.equals(EQNetworkType.UNKNOWN)) {
            return mTechnologyBearer.getNorm();
        }
        return null;
    }

    /**
     * @return the technology
     */
    public EQNetworkType getTechnologyBearer() {
        return mTechnologyBearer;
    }

    public void reset()
    {
        // Restores UNKNOWN rather than null, so toString() can still call getKey() on the field.
        mTechnologyBearer = EQNetworkType.UNKNOWN;
    }

    /**
     * @param pTechnologyBearer
     *          the technology to set
     */
    public void setTechnologyBearer(EQNetworkType pTechnologyBearer) {
        // A null argument becomes UNKNOWN, keeping the field non-null for toString().
        if(pTechnologyBearer != null) {
            this.mTechnologyBearer = pTechnologyBearer;
        }else{
            mTechnologyBearer = EQNetworkType.UNKNOWN;
        }

    }

    @Override
    public String toString() {
        return  String.valueOf(mTechnologyBearer.getKey());
    }

    /**
     * Default constructor
     */
    public EQTechnologyKpiPart() {}

    // --------------------------------------------------------------------------------------------
    // -- CONSTRUCTOR
    // --------------------------------------------------------------------------------------------

    /**
     * Copy constructor
     * @param pObj Part to copy
     */
    public EQTechnologyKpiPart(EQTechnologyKpiPart pObj) {
        // Only the bearer is copied; mId stays 0 in the copy.
        mTechnologyBearer = pObj.mTechnologyBearer;
    }

    public EQTechnologyKpiPart(EQNetworkGeneration generation) {
        // Maps the public generation enum to the internal network type stored in the column.
        mTechnologyBearer = EnumConverter.NetworkGenerationConverter.generationToNetworkType(generation);
    }
}
