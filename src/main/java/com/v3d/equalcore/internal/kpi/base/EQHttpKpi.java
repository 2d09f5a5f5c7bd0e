/*
 * Tags the base KPI with the HTTP service and adds three foreign parts (HTTP result, IP address
 * and network), created with the KPI and saved and loaded with it by ORMLite. The EQHttpData
 * getters read the HTTP part. Latencies, throughputs and volume turn a missing value into 0, while
 * direction, termination code, session time and transfer time pass null through. Only the HTTP
 * part has a setter; the others are filled in place through their getters.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQHttpData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQHttpKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the http measure, stored in the "http_kpi" table.
 */
@DatabaseTable(tableName = "http_kpi")
public class EQHttpKpi extends EQKpiBase implements EQHttpData {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "http_http_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQHttpKpiPart mHttpKpiPart = new EQHttpKpiPart();

    @DatabaseField(columnName = "http_ip_address_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQIpAddressKpiPart mIpAddressKpiPart = new EQIpAddressKpiPart();

    @DatabaseField(columnName = "http_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    public EQHttpKpi() {
        super(EQService.HTTP, null);
    }

    public EQHttpKpi(EQServiceMode mode) {
        super(EQService.HTTP, mode);
    }

    public EQHttpKpiPart getHttpKpiPart() {
        return mHttpKpiPart;
    }

    /**
     * Replaces the part object; the result getters below read whichever part is set at the time of
     * the call.
     */
    public void setHttpKpiPart(EQHttpKpiPart value) {
        mHttpKpiPart = value;
    }

    public EQIpAddressKpiPart getIpAddressKpiPart() {
        return mIpAddressKpiPart;
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    @Override
    public String toString() {
        // The order here is HTTP, IP address, network, which differs from EQFtpKpi, so a parser of
        // the formatKpi line must be specific to each class.
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mHttpKpiPart) + ";"
                + StringUtils2.toStringOrNull(mIpAddressKpiPart) + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos);
    }

    /*
     * The result as the client sees it, read from the HTTP part; a latency, throughput or
     * volume not measured reads as 0
     */

    public Integer getDirection() {
        return mHttpKpiPart.getDirection();
    }

    public Long getMinLatency() {
        // A null minimum latency reads as 0, so callers cannot tell an unmeasured latency from a
        // zero one.
        return mHttpKpiPart.getMinLatency() != null ? mHttpKpiPart.getMinLatency() : 0L;
    }

    public Long getAvgLatency() {
        return mHttpKpiPart.getAvgLatency() != null ? mHttpKpiPart.getAvgLatency() : 0L;
    }

    public Double getMaxThroughput() {
        // The part's value is widened with doubleValue, and the int 0 of the other branch becomes
        // 0.0, so a missing maximum throughput returns 0.0.
        return mHttpKpiPart.getMaxTh() != null ? mHttpKpiPart.getMaxTh().doubleValue() : 0;
    }

    public Double getMinThroughput() {
        return mHttpKpiPart.getMinTh() != null ? mHttpKpiPart.getMinTh().doubleValue() : 0;
    }

    public Double getAvgThroughput() {
        return mHttpKpiPart.getAvgThA() != null ? mHttpKpiPart.getAvgThA().doubleValue() : 0;
    }

    public Long getVolume() {
        return mHttpKpiPart.getVolume() != null ? mHttpKpiPart.getVolume() : 0L;
    }

    /** @return the end id of the test: 1 success, other values a failure */
    @Override
    public Integer getTerminationCode() {
        return mHttpKpiPart.getEndId();
    }

    @Override
    public Long getSessionTime() {
        // Unlike the latencies, a missing session time is returned as null.
        return mHttpKpiPart.getSessionTime();
    }

    /** @return the transfer time */
    @Override
    public Long getActivityTimeA() {
        // Maps the part's transfer time to activity time A, passing null through.
        return mHttpKpiPart.getTransferTime();
    }
}
