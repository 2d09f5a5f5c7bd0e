/*
 * Holds one message with its database id, message id, title, content, start and end dates and
 * status. It can be built empty, from a database cursor row, by copying another EQMessage, or from
 * a Parcel. writeToParcel and the Parcel constructor must keep the same field order, and both map
 * a null date or status to -1.
 */
package com.v3d.equalcore.external.manager.message;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.message.storage.MessageColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Message implementation
 */
public class EQMessageImp implements EQMessage {

    private int mId; // Id in DB

    private int mMessageId; // message Id

    private String mTitle;

    private String mContent;

    private Date mStartDate, mEndDate;

    private EQMessageStatus mStatus;

    public EQMessageImp() {
    }

    /**
     * @return the content
     */
    public String getContent() {
        return mContent;
    }

    /**
     * @return the endDate
     */
    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * @return the dbId
     */
    public int getId() {
        return mId;
    }

    @Override
    public int getMessageId() {
        return mMessageId;
    }

    /**
     * @return the startDate
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * @return the status
     */
    public EQMessageStatus getStatus() {
        return mStatus;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }


    /**
     * Update message id with new id
     *
     * @param newId
     */
    public void setId(int newId) {
        mId = newId;
    }

    @Override
    public String toString() {
        return "id: " + getId() + " title: \"" + getTitle() + "\" content: \"" + getContent() + "\"";
    }

    ////////////
    // PARCEL //
    ////////////

    public static final Parcelable.Creator<EQMessageImp> CREATOR = new Parcelable.Creator<EQMessageImp>() {
        public EQMessageImp createFromParcel(Parcel in) {
            return new EQMessageImp(in);
        }

        public EQMessageImp[] newArray(int size) {
            return new EQMessageImp[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(getMessageId());
        dest.writeString(mTitle);
        dest.writeString(mContent);
        // A null date is written as -1 and read back as null, so a Date whose time is exactly -1
        // ms would also come back null.
        dest.writeLong((mStartDate != null) ? mStartDate.getTime() : -1);
        dest.writeLong((mEndDate != null) ? mEndDate.getTime() : -1);
        // Status travels as its ordinal, so reading it back relies on EQMessageStatus keeping the
        // same constant order on both sides.
        dest.writeInt((mStatus == null) ? -1 : mStatus.ordinal());
    }

    /**
     * Recreate Parcel object
     *
     * @param in
     */
    protected EQMessageImp(Parcel in) {
        mId = in.readInt();
        mMessageId = in.readInt();
        mTitle = in.readString();
        mContent = in.readString();
        long startDateLong = in.readLong();
        this.mStartDate = startDateLong == -1 ? null : new Date(startDateLong);
        long endDateLong = in.readLong();
        this.mEndDate = endDateLong == -1 ? null : new Date(endDateLong);
        int statusId = in.readInt();
        // An ordinal outside values() throws ArrayIndexOutOfBoundsException here.
        mStatus = statusId == -1 ? null : EQMessageStatus.values()[statusId];
    }

    ///////////////////
    // CONSTRUCTOR'S //
    ///////////////////

    /**
     * Create message from cursor.
     *
     * @param pCursor
     */
    public EQMessageImp(Cursor pCursor) {

        // From databases values: id, title, content, status, start date, end date
        mId = Integer.parseInt(pCursor.getString(1));
        // Columns are read by fixed index from 1 to 6, and column 0 is never read, so the query's
        // column order must match these indexes.
        mTitle = pCursor.getString(2);
        mContent = pCursor.getString(3);
        // The status column holds the ordinal as text. A non-numeric value throws
        // NumberFormatException, and an out-of-range one throws ArrayIndexOutOfBoundsException.
        mStatus = EQMessageStatus.values()[Integer.valueOf(pCursor.getString(4))];

        // Dates
        try {
            // Dates are parsed with the storage's shared format, so they must have been stored in
            // that same pattern.
            SimpleDateFormat dateFormat = MessageColumns.dateFormat;
            mStartDate = dateFormat.parse(pCursor.getString(5));
            mEndDate = dateFormat.parse(pCursor.getString(6));
        } catch (ParseException pE) {
            // On a parse failure the error is printed and construction still completes. If the
            // start date fails, the end date is never parsed, and any date not parsed stays null.
            pE.printStackTrace();
        }
    }


    /**
     * Recreate class from another object
     *
     * @param pEQMessage Object to make a copy
     */
    public EQMessageImp(EQMessage pEQMessage) {
        // Takes every field from the source's getters, so any EQMessage implementation becomes an
        // EQMessageImp with the same database id and message id.
        mId = pEQMessage.getId();
        mTitle = pEQMessage.getTitle();
        mContent = pEQMessage.getContent();
        mStartDate = pEQMessage.getStartDate();
        mEndDate = pEQMessage.getEndDate();
        mStatus = pEQMessage.getStatus();
        mMessageId = pEQMessage.getMessageId();
    }
}
