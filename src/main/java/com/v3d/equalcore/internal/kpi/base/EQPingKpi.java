/*
 * Stores one ping measure as a "ping_kpi" row joining three parts: network context, ping results
 * and IP addresses. Each part is a foreign row that ORMLite creates with this one and reloads on
 * read. The getters return those same instances, so callers fill them in place. toString emits the
 * base fields, then the network, ping and IP parts, separated by ';'.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQLatencyData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQPingKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the ping measure, stored in the "ping_kpi" table.
 */
@DatabaseTable(tableName = "ping_kpi")
public class EQPingKpi extends EQKpiBase implements EQLatencyData {

    private static final long serialVersionUID = 1;

    /**
     * All three foreign columns follow the same rules: created with the row and refreshed on read.
     * None has a setter, so a newly built KPI never holds a null part.
     */
    @DatabaseField(columnName = "ping_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    @DatabaseField(columnName = "ping_ping_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQPingKpiPart mPingKpiPart = new EQPingKpiPart();

    @DatabaseField(columnName = "ping_ip_address_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQIpAddressKpiPart mIpAddressKpiPart = new EQIpAddressKpiPart();

    public EQPingKpi() {
        super(EQService.PING, null);
    }

    public EQPingKpi(EQServiceMode mode) {
        super(EQService.PING, mode);
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    public EQPingKpiPart getPingKpiPart() {
        return mPingKpiPart;
    }

    public EQIpAddressKpiPart getIpAddressKpiPart() {
        return mIpAddressKpiPart;
    }

    /**
     * The order here fixes the order of the ';'-separated fields in the output: network, ping,
     * then IP part.
     */
    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos) + ";"
                + StringUtils2.toStringOrNull(mPingKpiPart) + ";"
                + StringUtils2.toStringOrNull(mIpAddressKpiPart);
    }
}
