/*
 * Holds one shooter-service measurement as an ORMLite row in shooter_kpi, with five scalar columns
 * and five foreign part rows that ORMLite inserts and reloads along with it. The average and
 * maximum throughput columns are copied from the ShooterKpiPart when setShooterKpiPart is called.
 * Termination code, session time, service access time and direction are instead read from that
 * part on every call. The EQShooterData getters hand these values to clients. toString flattens
 * every column and part into one semicolon-separated line after the base fields.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQShooterData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.kpi.part.ShooterKpiPart;
import com.v3d.equalcore.internal.kpi.part.WifiAccessPointsKpiPart;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the shooter measure, stored in the "shooter_kpi" table.
 */
@DatabaseTable(tableName = "shooter_kpi")
public class ShooterKpi extends EQKpiBase implements EQShooterData {

    /**
     * Fixed explicitly so that Java serialization does not compute a class-dependent value when
     * fields change.
     */
    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "shooter_avg_throughput")
    private Double mAvgThroughput;

    @DatabaseField(columnName = "shooter_max_throughput")
    private Double mMaxThroughput;

    @DatabaseField(columnName = "shooter_min_throughput")
    private Double mMinThroughput;

    @DatabaseField(columnName = "shooter_rttminimum")
    private Integer mRTTMinimum;

    @DatabaseField(columnName = "shooter_average_jitter")
    private Integer mAverageJitter;

    /**
     * foreignAutoCreate inserts the part row when this KPI is created, and foreignAutoRefresh
     * loads it back on query. The field initializer means a freshly built KPI never holds a null
     * part.
     */
    @DatabaseField(columnName = "shooter_shooter_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ShooterKpiPart mShooterKpiPart = new ShooterKpiPart();

    @DatabaseField(columnName = "shooter_wifi_access_point_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private WifiAccessPointsKpiPart mWifiAccessPointKpiPart = new WifiAccessPointsKpiPart();

    @DatabaseField(columnName = "shooter_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    @DatabaseField(columnName = "shooter_ip_address_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQIpAddressKpiPart mIpAddressKpiPart = new EQIpAddressKpiPart();

    /**
     * Kept as its own row, separate from mWifiAccessPointKpiPart, so each of the two access-point
     * snapshots persists on its own.
     */
    @DatabaseField(columnName = "shooter_wifi_access_point_kpi_part_end", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private WifiAccessPointsKpiPart mWifiAccessPointKpiPartEnd = new WifiAccessPointsKpiPart();

    /**
     * No-argument constructor that ORMLite needs to build rows; the service mode passed to the
     * base is null.
     */
    public ShooterKpi() {
        super(EQService.SHOOTER, null);
    }

    public ShooterKpi(EQServiceMode mode) {
        super(EQService.SHOOTER, mode);
    }

    /** Throughputs not measured read as 0, as the client shows them. */
    public Double getAvgThroughput() {
        // The conditional unboxes to double, so a null column gives 0.0 and a stored 12.5 comes
        // back as 12.5.
        return mAvgThroughput != null ? mAvgThroughput : 0;
    }

    public Double getMaxThroughput() {
        return mMaxThroughput != null ? mMaxThroughput : 0;
    }

    public Double getMinThroughput() {
        return mMinThroughput != null ? mMinThroughput : 0;
    }

    /**
     * Unlike the throughput getters, this keeps null when no RTT was stored, so callers must
     * handle null.
     */
    public Integer getRTTMinimum() {
        return mRTTMinimum;
    }

    public Integer getAverageJitter() {
        return mAverageJitter;
    }

    public ShooterKpiPart getShooterKpiPart() {
        return mShooterKpiPart;
    }

    /** Sets the part, and the throughputs the server measured for it */
    public void setShooterKpiPart(ShooterKpiPart value) {
        // value must not be null, because its throughput getters are called right after the
        // assignment. Only the average and maximum are copied; mMinThroughput keeps whatever it
        // held before.
        mShooterKpiPart = value;
        mAvgThroughput = value.getAvgThroughput();
        mMaxThroughput = value.getMaxThroughput();
    }

    public WifiAccessPointsKpiPart getWifiAccessPointKpiPart() {
        return mWifiAccessPointKpiPart;
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    public EQIpAddressKpiPart getIpAddressKpiPart() {
        return mIpAddressKpiPart;
    }

    public WifiAccessPointsKpiPart getWifiAccessPointKpiPartEnd() {
        return mWifiAccessPointKpiPartEnd;
    }

    @Override
    public String toString() {
        // Field order here fixes the position of each value in the flattened line, so a new field
        // must be appended at a deliberate position.
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mAvgThroughput) + ";"
                + StringUtils2.toStringOrNull(mMaxThroughput) + ";"
                + StringUtils2.toStringOrNull(mMinThroughput) + ";"
                + StringUtils2.toStringOrNull(mRTTMinimum) + ";"
                + StringUtils2.toStringOrNull(mAverageJitter) + ";"
                + StringUtils2.toStringOrNull(mShooterKpiPart) + ";"
                + StringUtils2.toStringOrNull(mWifiAccessPointKpiPart) + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos) + ";"
                + StringUtils2.toStringOrNull(mIpAddressKpiPart) + ";"
                + StringUtils2.toStringOrNull(mWifiAccessPointKpiPartEnd);
    }

    /*
     * The result as the client sees it, read from the shooter part
     */

    /** @return the end id of the test: 1 success, other values a failure */
    @Override
    public Integer getTerminationCode() {
        // Nothing is cached in this KPI's columns, so replacing the part through setShooterKpiPart
        // changes the result at once.
        return mShooterKpiPart.getEndId();
    }

    @Override
    public Long getSessionTime() {
        return mShooterKpiPart.getSessionTime();
    }

    /** @return the service access time */
    @Override
    public Long getActivityTimeA() {
        return mShooterKpiPart.getServiceAccess();
    }

    /**
     * Unlike the three getters above, this one is not an override; it passes the part's value
     * through unchanged.
     */
    public Integer getDirection() {
        return mShooterKpiPart.getDirection();
    }
}
