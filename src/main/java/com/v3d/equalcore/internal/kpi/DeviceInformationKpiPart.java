/*
 * KPI part mapped by ORMLite with only a generated id column. The Wi-Fi MAC address it can hold
 * has no DatabaseField, so that value lives only in memory.
 */
package com.v3d.equalcore.internal.kpi;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.kpi.part.KpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "device_information_kpipart" table.
 */
@DatabaseTable(tableName = DeviceInformationKpiPart.TABLE_NAME)
public class DeviceInformationKpiPart extends KpiPart {

    public static final String TABLE_NAME = "device_information_kpipart";

    public static final String FIELD_ID = "device_information_part_id";

    private static final long serialVersionUID = 1;

    /**
     * generatedId makes the database assign the id on insert, so a new part reads 0 until it is
     * stored.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    /** MAC address of the device's Wi-Fi interface; not stored. */
    private String mWifiDeviceMacAddress;

    /**
     * No-argument constructor, which ORMLite needs to build the rows it reads.
     */
    public DeviceInformationKpiPart() {
    }

    public void setWifiDeviceMacAddress(String value) {
        mWifiDeviceMacAddress = value;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String formatKpi() {
        // Returns whatever toString gives, so changing toString changes the formatted KPI.
        return toString();
    }

    @Override
    public String toString() {
        return "";
    }
}
