/*
 * Holds one battery reading (level, level status and power mode) as a row in its own ORMLite table
 * and as an Android Parcelable, and exposes it through the EQBattery interface. formatKpi and
 * toString return the same semicolon-joined line. writeToParcel and the Parcel constructor have to
 * move the same four values in the same order.
 */
package com.v3d.equalcore.internal.kpi.part;

import android.os.Parcel;
import android.os.Parcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.data.common.EQBattery;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryPowerMode;
import com.v3d.equalcore.external.manager.result.enums.EQBatteryStatus;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI part stored in the "battery_kpipart" table.
 */
@DatabaseTable(tableName = EQBatteryKpiPart.TABLE_NAME)
public class EQBatteryKpiPart extends KpiPart implements EQBattery {

    public static final String TABLE_NAME = "battery_kpipart";

    public static final String FIELD_ID = "battery_part_id";

    private static final long serialVersionUID = 1;

    /**
     * ORMLite assigns this generated key when the row is inserted, so it stays 0 on a part that
     * has never been saved.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "battery_battery_level")
    private Integer mBatteryLevel;

    @DatabaseField(columnName = "battery_battery_level_status")
    private EQBatteryStatus mBatteryLevelStatus;

    @DatabaseField(columnName = "battery_battery_power_mode")
    private EQBatteryPowerMode mBatteryPowerMode;

    public EQBatteryKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public Integer getBatteryLevel() {
        return mBatteryLevel;
    }

    public void setBatteryLevel(Integer value) {
        mBatteryLevel = value;
    }

    public EQBatteryStatus getBatteryLevelStatus() {
        return mBatteryLevelStatus;
    }

    public void setBatteryLevelStatus(EQBatteryStatus value) {
        mBatteryLevelStatus = value;
    }

    public void setBatteryPowerMode(EQBatteryPowerMode value) {
        mBatteryPowerMode = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    @Override
    public String toString() {
        // Joins level, status and power mode in that fixed order with two separators. A level of
        // 80 gives a line starting with "80;", followed by the two enum values as rendered through
        // StringUtils2.
        return StringUtils2.toStringOrNull(mBatteryLevel) + ";"
                + StringUtils2.toStringOrNull(mBatteryLevelStatus) + ";"
                + StringUtils2.toStringOrNull(mBatteryPowerMode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id goes first as a plain int. The three nullable fields use writeValue, which tags
        // each value with its type so that a null survives the round trip.
        dest.writeInt(mId);
        dest.writeValue(mBatteryLevel);
        dest.writeValue(mBatteryLevelStatus);
        dest.writeValue(mBatteryPowerMode);
    }

    protected EQBatteryKpiPart(Parcel in) {
        // Reads in exactly the order writeToParcel wrote. Swapping two of these lines would cast a
        // value to the wrong type and throw ClassCastException.
        mId = in.readInt();
        mBatteryLevel = (Integer) in.readValue(getClass().getClassLoader());
        mBatteryLevelStatus = (EQBatteryStatus) in.readValue(getClass().getClassLoader());
        mBatteryPowerMode = (EQBatteryPowerMode) in.readValue(getClass().getClassLoader());
    }

    public static final Parcelable.Creator<EQBatteryKpiPart> CREATOR = new Parcelable.Creator<EQBatteryKpiPart>() {
        @Override
        public EQBatteryKpiPart createFromParcel(Parcel in) {
            return new EQBatteryKpiPart(in);
        }

        @Override
        public EQBatteryKpiPart[] newArray(int size) {
            return new EQBatteryKpiPart[size];
        }
    };
}
