/*
 * Measures how long the device spent on each network generation and on Wi-Fi, and stores the
 * totals in network_kpipart through ORMLite. Callers append technology-change events with addEvent
 * during tracking, then call computeTimeValues to turn the gaps between consecutive events into
 * 2G, 3G, 4G and 5G totals. The Proto getters return null until that has run, unless the part was
 * loaded from a row. The event list lives only in memory, and formatKpi prints only the Wi-Fi
 * time.
 */
package com.v3d.equalcore.internal.kpi.part;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.kpi.enums.EQNetworkType;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.util.ArrayList;

/**
 * KPI part stored in the "network_kpipart" table.
 */
@DatabaseTable(tableName = EQNetworkKpiPart.TABLE_NAME)
public class EQNetworkKpiPart extends KpiPart {

    public static final String TABLE_NAME = "network_kpipart";

    public static final String FIELD_ID = "network_part_id";

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private int mId;

    @DatabaseField(columnName = "network_wifi_time_value")
    private Long mWifiTimeValue;

    public EQNetworkKpiPart() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setWifiTimeValue(Long value) {
        mWifiTimeValue = value;
    }

    @Override
    public String formatKpi() {
        return toString();
    }

    /**
     * Only mWifiTimeValue is rendered; the four generation totals reach callers through the Proto
     * getters instead.
     */
    @Override
    public String toString() {
        return StringUtils2.toStringOrNull(mWifiTimeValue);
    }

    /** Time spent on each generation during the tracking, in milliseconds */
    @DatabaseField(columnName = "network_2g_time_value")
    private Long m2GTimeValue;

    @DatabaseField(columnName = "network_3g_time_value")
    private Long m3GTimeValue;

    @DatabaseField(columnName = "network_4g_time_value")
    private Long m4GTimeValue;

    @DatabaseField(columnName = "network_5g_time_value")
    private Long m5GTimeValue;

    /** Technology changes seen while the part is tracked: radio technology, bearer, time */
    private transient ArrayList<Object[]> mEvents = new ArrayList<>();

    /**
     * Stamps the event with the current wall-clock time in milliseconds, the unit the generation
     * totals end up in.
     */
    public void addEvent(EQNetworkType radioTechnology, EQNetworkType bearer) {
        addEvent(radioTechnology, bearer, System.currentTimeMillis());
    }

    public void addEvent(EQNetworkType radioTechnology, EQNetworkType bearer, long timestamp) {
        // The list is transient, so an instance rebuilt by Java deserialization has it null; it is
        // recreated here before use.
        if (mEvents == null) {
            mEvents = new ArrayList<>();
        }
        // The timestamp is boxed to Long, which computeTimeValues relies on when it casts index 2.
        mEvents.add(new Object[]{radioTechnology, bearer, timestamp});
    }

    /**
     * Sums, for each generation, the time from each event to the next one. The generation of an
     * interval is the one of the bearer, or of the radio technology when the bearer is not known.
     */
    public void computeTimeValues() {
        // Slots 0 to 3 collect 2G, 3G, 4G and 5G milliseconds. They start at zero, so with no
        // events, or only one, all four totals become 0 rather than null.
        long[] times = new long[4];
        if (mEvents != null) {
            // Each event owns the interval up to the next event, so the last event contributes
            // nothing. Example: events at 0 (4G bearer), 1000 (bearer of UNKNOWN generation, 3G
            // radio) and 2500 add 1000 to the 4G total and 1500 to the 3G total.
            for (int i = 0; i + 1 < mEvents.size(); i++) {
                Object[] event = mEvents.get(i);
                EQNetworkType type = (EQNetworkType) event[1];
                if (type == null || type.getGeneration() == EQNetworkGeneration.UNKNOWN) {
                    type = (EQNetworkType) event[0];
                }
                long duration = (Long) mEvents.get(i + 1)[2] - (Long) event[2];
                // Skips intervals that have no type at all and intervals whose timestamps go
                // backwards, as happens when events are added out of order.
                if (type == null || duration < 0) {
                    continue;
                }
                switch (type.getGeneration()) {
                    // GSM and 2G both count toward the 2G total. Other generations, including
                    // UNKNOWN from the radio fallback, fall to the default branch and are dropped.
                    case NORM_GSM:
                    case NORM_2G:
                        times[0] += duration;
                        break;
                    case NORM_3G:
                        times[1] += duration;
                        break;
                    case NORM_4G:
                        times[2] += duration;
                        break;
                    case NORM_5G:
                        times[3] += duration;
                        break;
                    default:
                        break;
                }
            }
        }
        // All four totals are overwritten on every call. The events are kept, so a second call
        // recomputes the totals from the full list.
        m2GTimeValue = times[0];
        m3GTimeValue = times[1];
        m4GTimeValue = times[2];
        m5GTimeValue = times[3];
    }

    public Long getProto2GTimeValue() {
        return m2GTimeValue;
    }

    public Long getProto3GTimeValue() {
        return m3GTimeValue;
    }

    public Long getProto4GTimeValue() {
        return m4GTimeValue;
    }

    public Long getProto5GTimeValue() {
        return m5GTimeValue;
    }
}
