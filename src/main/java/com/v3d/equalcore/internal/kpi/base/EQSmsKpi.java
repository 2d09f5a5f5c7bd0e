/*
 * Records one sms measure as a "sms_kpi" row linked to an sms part and a network part, with the
 * service fixed to SMS. Both parts are foreign rows created with this row and refreshed when it is
 * read. The getters hand out those instances for in-place filling. Its string puts the sms part
 * before the network part, the reverse of the mail and ping KPIs.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.full.EQSmsData;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSimKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQSmsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQWiFiKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * KPI of the sms measure, stored in the "sms_kpi" table.
 */
@DatabaseTable(tableName = "sms_kpi")
public class EQSmsKpi extends EQKpiBase implements EQSmsData {

    private static final long serialVersionUID = 1;

    /**
     * There is no setter, so this part is either the one created here or the one ORMLite loads
     * from the row.
     */
    @DatabaseField(columnName = "sms_sms_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQSmsKpiPart mSmsKpiPart = new EQSmsKpiPart();

    @DatabaseField(columnName = "sms_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    public EQSmsKpi() {
        super(EQService.SMS, null);
    }

    public EQSmsKpi(EQServiceMode mode) {
        super(EQService.SMS, mode);
    }

    public EQSmsKpiPart getSmsKpiPart() {
        return mSmsKpiPart;
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    /**
     * Base fields, then the sms part, then the network part, joined with ';'.
     */
    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mSmsKpiPart) + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos);
    }
}
