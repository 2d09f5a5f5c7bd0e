package com.v3d.equalcore.internal.kpi.part;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.v3d.equalcore.internal.kpi.survey.EQSurveyKpi;
import com.v3d.equalcore.internal.kpi.ticket.EQTicketMessageKpi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Stored ticket row. The message list has no DatabaseField, so it is not stored in this table.
 * Plain getters replace a missing id, timestamp or address with "0" or 0. The proto getters return
 * null instead.
 */
@DatabaseTable(tableName = EQTicketKpiPart.TABLE_NAME)
public class EQTicketKpiPart extends KpiPart {
    /**
     * Serial uid
     */
    private static final long serialVersionUID = 1L;

    /**
     * Name of the table in database
     */
    public static final String TABLE_NAME = "ticket_kpipart";

    /**
     * Id of the table
     */
    public static final String FIELD_ID = "ticket_part_id";

    /**
     * Id in db
     */
    @DatabaseField(columnName = EQTicketKpiPart.FIELD_ID, generatedId = true)
    private int mIdBase;

    /**
     * Ticket id
     */
    @DatabaseField(columnName = "ticket_part_id_timestamp")
    private String mId = null;

    /**
     * Issue date of the ticket
     */
    @DatabaseField(columnName = "ticket_part_issue_time")
    private Long mIssueTimestamp = null;

    /**
     * Survey kpi
     */
    @DatabaseField(columnName = "ticket_part_survey", dataType = DataType.SERIALIZABLE)
    private EQSurveyKpi mSurvey = null;

    /**
     * Status of the ticket
     */
    @DatabaseField(columnName = "ticket_part_status")
    private Integer mTicketStatus = 0;


    /**
     * External status of the ticket
     */
    @DatabaseField(columnName = "ticket_part_external_status")
    @Nullable
    private String mExternalStatus = null;

    /**
     * Address of the ticket
     */
    @DatabaseField(columnName = "ticket_part_address")
    private String mAddress = null;

    /**
     * Date of the closing of the ticket
     */
    @DatabaseField(columnName = "ticket_part_close_date", dataType = DataType.DATE)
    private Date mCloseDate = null;

    /**
     * Date of the reopening of the ticket
     */
    @DatabaseField(columnName = "ticket_part_reopened_date", dataType = DataType.DATE)
    private Date mReopenedDate = null;

    /**
     * Date of last update of the ticket
     */
    @DatabaseField(columnName = "ticket_part_last_update_date", dataType = DataType.DATE)
    private Date mLastUpdateDate = null;

    /**
     * List of messages
     */
    private ArrayList<EQTicketMessageKpi> mListMessages = null;


    // --------------------------------------------------------------------------------------------
    // -- ACCESSORS
    // --------------------------------------------------------------------------------------------

    /**
     * @return the id in database
     */
    @Override
    public int getId() {
        // This is the generated database key. It is separate from the ticket id string that
        // getTicketId returns.
        return mIdBase;
    }

    /**
     * @return the mId
     */
    public String getTicketId() {
        // A missing id reads as "0" here. getProtoId returns null for the same state.
        if (mId != null) return mId;
        return String.valueOf(0);
    }

    /**
     * @param pId the mId to set
     */
    public void setTicketId(String pId) {
        mId = pId;
    }

    /**
     * @return the mIssueTimestamp
     */
    public Long getIssueTimestamp() {
        // A missing issue time reads as 0. toString then prints 0 seconds.
        if (mIssueTimestamp != null) return mIssueTimestamp;
        return 0L;
    }

    /**
     * @param pIssueDate the mIssueTimestamp to set
     */
    public void setIssueTimestamp(long pIssueDate) {
        mIssueTimestamp = pIssueDate;
    }

    /**
     * @return the mSurvey
     */
    public EQSurveyKpi getSurvey() {
        return mSurvey;
    }

    /**
     * @param pSurvey the mSurvey to set
     */
    public void setSurvey(EQSurveyKpi pSurvey) {
        this.mSurvey = pSurvey;
    }

    /**
     * @return the mTicketStatus
     */
    public Integer getTicketStatus() {
        return mTicketStatus;
    }

    /**
     * @param pTicketStatus the mTicketStatus to set
     */
    public void setTicketStatus(Integer pTicketStatus) {

        // One instant is shared so the close or reopen date and the last update date match
        // exactly.
        Date nowDate = Calendar.getInstance().getTime();

        // pTicketStatus must not be null. The switch unboxes it and would throw before any field
        // changes.
        switch (pTicketStatus) {
            case 0:
                break;
            case 1:
                // Status 1 drops any close date already recorded.
                mCloseDate = null;
                break;
            case 2:
            case 3:
                // Statuses 2 and 3 keep the first close date. Moving from 2 to 3 does not reset
                // it.
                if (mCloseDate == null) mCloseDate = nowDate;
                break;
            case 4:
                // Status 4 records the reopening and clears the close date. A later 2 or 3 then
                // records a new close date.
                mReopenedDate = nowDate;
                mCloseDate = null;
                break;
            default:
                // Other values, including 0, change no dates. They still update the status and the
                // last update date below.
                break;
        }

        mTicketStatus = pTicketStatus;
        // This updates on every call, even when the status is the same as before.
        mLastUpdateDate = nowDate;
    }

    /**
     * @return the mExternalStatus
     */
    @Nullable
    public String getExternalStatus() {
        return mExternalStatus;
    }


    /**
     * @param pExternalStatus the External status to set
     */
    public void setExternalStatus(@Nullable String pExternalStatus) {
        mExternalStatus = pExternalStatus;
    }

    /**
     * @return the mAddress
     */
    public String getAddress() {
        if (mAddress != null) return mAddress;
        // A missing address reads as "0". getProtoAddress returns null.
        return String.valueOf(0);
    }

    /**
     * @param pAddress the mAddress to set
     */
    public void setAddress(String pAddress) {
        mAddress = pAddress;
    }

    /**
     * @return the mCloseDate
     */
    public Date getCloseDate() {
        return mCloseDate;
    }

    /**
     * @return the mReopenedDate
     */
    public Date getReopenedDate() {
        return mReopenedDate;
    }

    /**
     * @return the mLastUpdateDate
     */
    public Date getLastUpdateDate() {
        return mLastUpdateDate;
    }

    /**
     * @param pLastUpdateDate the mLastUpdateDate to set
     */
    public void setLastUpdateDate(Date pLastUpdateDate) {
        this.mLastUpdateDate = pLastUpdateDate;
    }

    /**
     * @return the mListMessages
     */
    public ArrayList<EQTicketMessageKpi> getListMessages() {
        return mListMessages;
    }

    /**
     * @param pListMessages the mListMessages to set
     */
    public void setListMessages(List<EQTicketMessageKpi> pListMessages) {
        this.mListMessages = pListMessages != null ? new ArrayList<>(pListMessages) : null;
    }

    // --------------------------------------------------------------------------------------------
    // -- ABSTRACT METHODS IMPLEMENTATION
    // --------------------------------------------------------------------------------------------

    /**
     * @see KpiPart#formatKpi()
     */
    @Override
    public String formatKpi() {
        return toString();
    }

    // --------------------------------------------------------------------------------------------
    // -- OVERRIDEN METHODS
    // --------------------------------------------------------------------------------------------

    /**
     * @see Object#toString()
     */
    @Override
    @NonNull
    public String toString() {
        // This uses the raw id, so a missing id prints "null", not "0". Milliseconds become whole
        // seconds, so an issue time of 12345 prints 12.
        return mId + ";" + getIssueTimestamp() / 1000;
    }


    @Nullable
    public String getProtoId() {
        return mId;
    }

    @Nullable
    public Long getProtoIssueTimestampInSecond()
    {
        // Integer division truncates, so 1999 ms gives 1. A missing timestamp stays null instead
        // of becoming 0.
        return mIssueTimestamp != null ? mIssueTimestamp / 1000 : null;
    }

    @Nullable
    public String getProtoAddress() {
        return mAddress;
    }

}
