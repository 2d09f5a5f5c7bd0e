/*
 * Converts a ticket message KPI into a read-only EQTicketMessage value. The constructor copies the
 * ids, content and operator name, turns the two millisecond timestamps into Dates, and derives the
 * status from whether the message came from the remote side and whether it was read. The object
 * crosses process boundaries as a Parcel, and writeToParcel and the private Parcel constructor
 * mirror each other field by field.
 */
package com.v3d.equalcore.internal.ticket.imp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.ticket.EQTicketMessage;
import com.v3d.equalcore.external.manager.ticket.enums.EQTicketMessageStatus;
import com.v3d.equalcore.internal.kpi.ticket.EQTicketMessageKpi;

import java.util.TimeZone;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This is the Concrete implementation of {@link EQTicketMessage} Pojo used to create the list of messages
 */
public class TicketMessageImpl implements Serializable, EQTicketMessage {

    /**
     * Both constructors assign it, so it is non-null after construction.
     */
    @NonNull private EQTicketMessageStatus mStatus;
    @NonNull private Date mCreationDate;
    @NonNull private Date mReadDate;
    @Nullable private String mContent;
    /**
     * Filled from the KPI's operator name.
     */
    @Nullable private String mCreatorName;
    @Nullable private String mIdMessage;
    @Nullable private String mIdTicket;

    @Nullable
    @Override
    public String getContent() {
        return mContent;
    }

    @NonNull
    @Override
    public Date getCreationDate() {
        return mCreationDate;
    }

    @Nullable
    @Override
    public String getCreatorName() {
        return mCreatorName;
    }

    @Nullable
    @Override
    public String getIdMessage() {
        return mIdMessage;
    }

    @NonNull
    @Override
    public Date getReadDate() {
        return mReadDate;
    }

    @NonNull
    @Override
    public EQTicketMessageStatus getStatus() {
        return mStatus;
    }

    @NonNull
    @Override
    public String toString() {
        return "Message ID : " + mIdMessage + "Ticket ID : " + mIdTicket + "Status : " + mStatus + "Creation date : " + mCreationDate
                + "Read date : " + mReadDate + "Creator name : " + mCreatorName + "Content : " + mContent;
    }


    public static final Parcelable.Creator<TicketMessageImpl> CREATOR = new Parcelable.Creator<TicketMessageImpl>() {
        @Override
        public TicketMessageImpl createFromParcel(Parcel in) {
            return new TicketMessageImpl(in);
        }

        @Override
        public TicketMessageImpl[] newArray(int size) {
            return new TicketMessageImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Status travels as its enum name and is read back with valueOf, which throws
        // IllegalArgumentException for a name with no matching constant.
        dest.writeString(mStatus.name());
        // Dates travel as epoch milliseconds, in the same order the Parcel constructor reads them.
        dest.writeLong(mCreationDate.getTime());
        dest.writeLong(mReadDate.getTime());
        dest.writeString(mContent);
        dest.writeString(mCreatorName);
        dest.writeString(mIdMessage);
        dest.writeString(mIdTicket);
    }

    /**
     * Constructor with parameters
     *
     * @param ticketMessage : KPI object
     */
    public TicketMessageImpl(@NonNull EQTicketMessageKpi ticketMessage) {
        // Calendar.getTime returns a Date for the exact millisecond set, so the time zone change
        // does not shift the stored instant. The same calendar is reused for the read date.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(ticketMessage.getTimestamp());
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        mCreationDate = calendar.getTime();

        calendar.setTimeInMillis(ticketMessage.getReadTimestamp());
        mReadDate = calendar.getTime();

        mContent = ticketMessage.getContent();
        mIdMessage = ticketMessage.getMessageId();
        mIdTicket = ticketMessage.getIdTicket();
        mCreatorName = ticketMessage.getOperatorName();

        // Local messages are SENT whatever their read flag. Remote ones are READ or RECEIVED, and
        // only RECEIVED counts as new in TicketImpl.isNewMessagesAvailable.
        if (!ticketMessage.isFromRemote()) {
            mStatus = EQTicketMessageStatus.SENT;
        } else {
            if (ticketMessage.isRead()) {
                mStatus = EQTicketMessageStatus.READ;
            } else {
                mStatus = EQTicketMessageStatus.RECEIVED;
            }
        }
    }

    private TicketMessageImpl(Parcel in) {
        // Reads follow writeToParcel's order. A null string here makes valueOf throw
        // NullPointerException.
        mStatus = EQTicketMessageStatus.valueOf(in.readString());
        mCreationDate = new Date(in.readLong());
        mReadDate = new Date(in.readLong());
        mContent = in.readString();
        mCreatorName = in.readString();
        mIdMessage = in.readString();
        mIdTicket = in.readString();
    }
}
