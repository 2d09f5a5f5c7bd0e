package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.provider.impl.connection.model.ApnModel;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "apn_kpipart" table.
 */
@DatabaseTable(tableName = EQApnKpiPart.TABLE_NAME)
public class EQApnKpiPart extends KpiPart {

    public static final String TABLE_NAME = "apn_kpipart";

    public static final String FIELD_ID = "apn_part_id";

    private static final long serialVersionUID = 1;

    /**
     * generatedId lets the database assign mId on insert, so an object that was never saved still
     * reads 0 here.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /**
     * DataType.SERIALIZABLE makes ORMLite write the whole ApnModel as serialized bytes in one
     * column, so ApnModel must stay Serializable for rows to be stored and read back.
     */
    @DatabaseField(columnName = "apn_apn", dataType = DataType.SERIALIZABLE)
    private ApnModel mApn;

    public EQApnKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public ApnModel getApn() {
        return mApn;
    }

    public void setApn(ApnModel value) {
        mApn = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mApn);
    }
}
