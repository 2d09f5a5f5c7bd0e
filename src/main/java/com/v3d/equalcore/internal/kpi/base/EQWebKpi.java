/*
 * Stores one web page measure as a "web_kpi" row linked to a web part, a network part and an IP
 * address part. The client getters read the web part: the tested address becomes a URL object, the
 * session time defaults to 0, and the end id passes through. The web part can be replaced through
 * setWebKpiPart, while the other two are fixed.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQWebData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQIpAddressKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWebKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * KPI of the web measure, stored in the "web_kpi" table.
 */
@DatabaseTable(tableName = "web_kpi")
public class EQWebKpi extends EQKpiBase implements EQWebData {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "web_web_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQWebKpiPart mWebKpiPart = new EQWebKpiPart();

    @DatabaseField(columnName = "web_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    @DatabaseField(columnName = "web_ip_address_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQIpAddressKpiPart mIpAddressKpiPart = new EQIpAddressKpiPart();

    public EQWebKpi() {
        super(EQService.WEB, null);
    }

    public EQWebKpi(EQServiceMode mode) {
        super(EQService.WEB, mode);
    }

    public EQWebKpiPart getWebKpiPart() {
        return mWebKpiPart;
    }

    /**
     * Every result getter dereferences the new part, so passing null makes them throw.
     */
    public void setWebKpiPart(EQWebKpiPart value) {
        mWebKpiPart = value;
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    public EQIpAddressKpiPart getIpAddressKpiPart() {
        return mIpAddressKpiPart;
    }

    @Override
    public String toString() {
        // Base fields, then the web, network and IP parts, separated by ';'.
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mWebKpiPart) + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos) + ";"
                + StringUtils2.toStringOrNull(mIpAddressKpiPart);
    }

    /*
     * The result as the client sees it, read from the web part
     */

    /** @return the tested page, null when it is not a valid URL */
    public URL getUrl() {
        try {
            // Builds a new URL on each call. A null address yields null without an exception, and
            // an address that java.net.URL rejects as malformed is caught and also gives null, so
            // callers cannot tell the two cases apart.
            return mWebKpiPart.getHttpUrl() != null ? new URL(mWebKpiPart.getHttpUrl()) : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public Long getSessionTime() {
        // A missing session time reads as 0 instead of null.
        return mWebKpiPart.getSessionTime() != null ? mWebKpiPart.getSessionTime() : 0L;
    }

    /** @return the end id of the test: 1 success, other values a failure */
    public Integer getTerminationCode() {
        return mWebKpiPart.getEndId();
    }
}
