/*
 * Stores a comlink measure and, through EQMessage, exposes the portal message held in its comlink
 * part. Every message getter reads the part and returns null, 0 or NEW when the part or its value
 * is missing, so a KPI with a cleared part still answers. For Parcelable it writes itself as an
 * EQMessageImp and reuses that class's CREATOR, so what comes out of a Parcel is an EQMessageImp,
 * not a KPI.
 */
package com.v3d.equalcore.internal.kpi.base;

import android.os.Parcel;
import android.os.Parcelable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.external.manager.message.EQMessageImp;
import com.v3d.equalcore.external.manager.message.EQMessageStatus;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.part.EQComlinkKpiPart;
import com.v3d.equalcore.internal.utils.StringUtils2;
import java.util.Date;

/**
 * KPI of the comlink measure, stored in the "comlink_kpi" table.
 */
@DatabaseTable(tableName = "comlink_kpi")
public class EQComlinkKpi extends EQKpiBase implements EQMessage {

    private static final long serialVersionUID = 1;

    @DatabaseField(columnName = "comlink_comlink_kpi_part", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private EQComlinkKpiPart mComlinkKpiPart = new EQComlinkKpiPart();

    public EQComlinkKpi() {
        super(null, null);
    }

    public EQComlinkKpi(EQServiceMode mode) {
        super(null, mode);
    }

    public EQComlinkKpiPart getComlinkKpiPart() {
        return mComlinkKpiPart;
    }

    public void setComlinkKpiPart(EQComlinkKpiPart value) {
        // Accepts null; the EQMessage getters check for it, so a cleared part reads as an empty
        // message.
        mComlinkKpiPart = value;
    }

    @Override
    public String toString() {
        return super.toString() + ";"
                + StringUtils2.toStringOrNull(mComlinkKpiPart);
    }

    /*
     * EQMessage: the message of the portal that this KPI carries
     */

    @Override
    public int getMessageId() {
        // Two-step null check: a missing part and a missing message id both give 0, because the
        // interface returns a primitive int.
        Integer messageId = mComlinkKpiPart != null ? mComlinkKpiPart.getMessageID() : null;
        return messageId != null ? messageId : 0;
    }

    @Override
    public String getTitle() {
        return mComlinkKpiPart != null ? mComlinkKpiPart.getTitle() : null;
    }

    @Override
    public String getContent() {
        return mComlinkKpiPart != null ? mComlinkKpiPart.getContent() : null;
    }

    @Override
    public Date getStartDate() {
        return mComlinkKpiPart != null ? mComlinkKpiPart.getReceptionDate() : null;
    }

    @Override
    public Date getEndDate() {
        return mComlinkKpiPart != null ? mComlinkKpiPart.getExpirationDate() : null;
    }

    /**
     * @return the status whose key is the part's read status, NEW when it has none
     */
    @Override
    public EQMessageStatus getStatus() {
        Integer readStatus = mComlinkKpiPart != null ? mComlinkKpiPart.getReadStatus() : null;
        if (readStatus != null) {
            // Linear scan over all statuses that returns the first whose key equals the read
            // status. A read status with no matching key falls through to NEW, the same as having
            // none.
            for (EQMessageStatus status : EQMessageStatus.values()) {
                if (status.getKey() == readStatus) {
                    return status;
                }
            }
        }
        return EQMessageStatus.MESSAGE_NEW_STATUS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written as an EQMessageImp, which is what the other side reads back
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wraps this KPI in a fresh EQMessageImp on each call and lets it write the parcel. The
        // parcel layout is therefore whatever EQMessageImp writes, and it must be read with
        // EQMessageImp's CREATOR.
        new EQMessageImp(this).writeToParcel(dest, flags);
    }

    /**
     * Typed for EQMessageImp, so unparcelling this class yields an EQMessageImp, which matches
     * what writeToParcel wrote.
     */
    public static final Parcelable.Creator<EQMessageImp> CREATOR = EQMessageImp.CREATOR;
}
