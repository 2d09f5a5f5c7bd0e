/*
 * Tags the base KPI with the FTP service and adds three foreign parts (network, FTP result and IP
 * address), each created with the KPI and saved and loaded with it by ORMLite. The parts have no
 * setters, so callers fill the returned objects in place. toString appends the three parts after
 * the base fields, and the termination code is read straight from the FTP part.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQFtpData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQFtpKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the ftp measure, stored in the "ftp_kpi" table.
 */
@DatabaseTable(tableName = "ftp_kpi")
public class EQFtpKpi extends EQKpiBase implements EQFtpData {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "ftp_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    @DatabaseField(columnName = "ftp_ftp_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQFtpKpiPart mFtpKpiPart = new EQFtpKpiPart();

    @DatabaseField(columnName = "ftp_ip_address_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQIpAddressKpiPart mIpAddressKpiPart = new EQIpAddressKpiPart();

    public EQFtpKpi() {
        super(EQService.FTP, null);
    }

    public EQFtpKpi(EQServiceMode mode) {
        super(EQService.FTP, mode);
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    public EQFtpKpiPart getFtpKpiPart() {
        return mFtpKpiPart;
    }

    public EQIpAddressKpiPart getIpAddressKpiPart() {
        return mIpAddressKpiPart;
    }

    @Override
    public String toString() {
        // The order here is network, FTP, IP address, which differs from EQHttpKpi's order;
        // anything parsing the formatKpi line must follow this class's order.
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos) + ";"
                + StringUtils2.toStringOrNull(mFtpKpiPart) + ";"
                + StringUtils2.toStringOrNull(mIpAddressKpiPart);
    }

    /** @return the end id of the test: 1 success, other values a failure */
    public Integer getTerminationCode() {
        // Returns the part's end id unchanged, null included, since the return type is a boxed
        // Integer.
        return mFtpKpiPart.getEndId();
    }
}
