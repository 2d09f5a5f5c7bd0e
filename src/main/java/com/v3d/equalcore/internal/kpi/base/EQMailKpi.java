/*
 * Records one mail measure as a "mail_kpi" row linked to a network part and a mail part, plus an
 * in-memory list of progress samples. The two parts persist through ORMLite foreign columns. The
 * samples are transient: addRawData fills them and getRawData reads them back, and they last only
 * as long as this object.
 */
package com.v3d.equalcore.internal.kpi.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQRawDataBase;
import com.v3d.equalcore.internal.kpi.part.EQMailKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQNetworkKpiPart;
import com.v3d.equalcore.internal.kpi.rawdata.EQMailRawData;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.util.ArrayList;

/**
 * KPI of the mail measure, stored in the "mail_kpi" table.
 */
@DatabaseTable(tableName = "mail_kpi")
public class EQMailKpi extends EQKpiBase {

    private static final long serialVersionUID = 1;

    /**
     * Foreign column created with this row and reloaded on read. The initializer means a newly
     * built KPI starts with an empty part rather than null.
     */
    @DatabaseField(columnName = "mail_network_infos", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQNetworkKpiPart mNetworkInfos = new EQNetworkKpiPart();

    @DatabaseField(columnName = "mail_mail_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQMailKpiPart mMailKpiPart = new EQMailKpiPart();

    public EQMailKpi() {
        super(EQService.MAIL, null);
    }

    public EQMailKpi(EQServiceMode mode) {
        super(EQService.MAIL, mode);
    }

    public EQNetworkKpiPart getNetworkInfos() {
        return mNetworkInfos;
    }

    public EQMailKpiPart getMailKpiPart() {
        return mMailKpiPart;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mNetworkInfos) + ";"
                + StringUtils2.toStringOrNull(mMailKpiPart);
    }

    /** Progress samples of the transfer (not stored) */
    private transient ArrayList<EQRawDataBase> mRawData = new ArrayList<>();

    /**
     * A deserialized instance has this list null because serialization skips transient fields, so
     * the list is rebuilt before adding. Samples keep their insertion order and duplicates are not
     * filtered.
     */
    public void addRawData(EQMailRawData rawData) {
        if (mRawData == null) {
            mRawData = new ArrayList<>();
        }
        mRawData.add(rawData);
    }

    /**
     * Returns the live list, not a copy, so a caller that modifies it changes this KPI's samples.
     * It never returns null, because a missing list is rebuilt first.
     */
    public ArrayList<EQRawDataBase> getRawData() {
        if (mRawData == null) {
            mRawData = new ArrayList<>();
        }
        return mRawData;
    }
}
