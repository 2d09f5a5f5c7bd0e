/*
 * Adapts a ticket KPI and its message list into the EQTicket view. Every date, id, status and
 * survey getter reads through the KPI's ticket part and returns null (CLOSED for status) when the
 * KPI or its part is absent. The public constructor builds the location once, from the KPI's GPS
 * part and the part's address, and keeps the messages as given. The private Parcel constructor
 * restores the four fields in the order writeToParcel writes them, so the two must change
 * together.
 */
package com.v3d.equalcore.internal.ticket.imp;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.survey.EQSurvey;
import com.v3d.equalcore.external.manager.ticket.EQSurveyData;
import com.v3d.equalcore.external.manager.ticket.EQTicket;
import com.v3d.equalcore.external.manager.ticket.EQTicketLocation;
import com.v3d.equalcore.external.manager.ticket.EQTicketMessage;
import com.v3d.equalcore.external.manager.ticket.enums.EQTicketMessageStatus;
import com.v3d.equalcore.external.manager.ticket.enums.EQTicketStatus;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.base.EQTicketKpi;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQTicketKpiPart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is the Concrete implementation of {@link EQTicket} Pojo used to return the list of tickets
 */
public class TicketImpl implements Serializable, EQTicket {

    /**
     * Null when the KPI carried no GPS part at construction.
     */
    @Nullable
    private EQTicketLocation mTicketLocation;
    /**
     * Assigned only by the Parcel constructor; the public constructor leaves it null.
     */
    @Nullable
    private EQSurvey mSurvey;
    @Nullable
    private List<EQTicketMessage> mListMessages;
    /**
     * Backs every getter except location and messages, and is written whole into the Parcel.
     */
    @Nullable
    private EQTicketKpi mTicketKpi;

    @Nullable
    @Override
    public Date getCloseDate() {
        if (mTicketKpi != null && mTicketKpi.getTicketKpiPart() != null) {
            return mTicketKpi.getTicketKpiPart().getCloseDate();
        }
        return null;
    }

    @Nullable
    @Override
    public Date getCreationDate() {
        // Comes from the KPI base date rather than the ticket part, so it is available even when
        // the part is null.
        EQKpiBase kpi = mTicketKpi;
        if (kpi != null) {
            return kpi.getDate();
        }
        return null;
    }

    @Nullable
    @Override
    public String getExternalStatus() {
        if (mTicketKpi != null) {
            EQTicketKpiPart ticketKpiPart = mTicketKpi.getTicketKpiPart();
            if (ticketKpiPart != null) {
                return ticketKpiPart.getExternalStatus();
            }
        }
        return null;
    }

    @Nullable
    @Override
    public String getId() {
        if (mTicketKpi != null && mTicketKpi.getTicketKpiPart() != null) {
            return mTicketKpi.getTicketKpiPart().getTicketId();
        }
        return null;
    }

    @Override
    public Date getIssueDate() {
        if (mTicketKpi != null && mTicketKpi.getTicketKpiPart() != null) {
            // The issue time is stored as epoch milliseconds, so each call wraps it in a new Date
            // at that instant.
            return new Date(mTicketKpi.getTicketKpiPart().getIssueTimestamp());
        }
        return null;
    }

    @Nullable
    @Override
    public Date getLastUpdateDate() {
        if (mTicketKpi != null && mTicketKpi.getTicketKpiPart() != null) {
            return mTicketKpi.getTicketKpiPart().getLastUpdateDate();
        }
        return null;
    }

    @Nullable
    @Override
    public EQTicketLocation getLocation() {
        return mTicketLocation;
    }

    @Nullable
    @Override
    public List<EQTicketMessage> getMessages() {
        return mListMessages;
    }

    @Nullable
    @Override
    public Date getReopenedDate() {
        if (mTicketKpi != null && mTicketKpi.getTicketKpiPart() != null) {
            return mTicketKpi.getTicketKpiPart().getReopenedDate();
        }
        return null;
    }

    @NonNull
    @Override
    public EQTicketStatus getStatus() {
        if (mTicketKpi != null && mTicketKpi.getTicketKpiPart() != null) {
            int intValue = mTicketKpi.getTicketKpiPart().getTicketStatus();
            // 4 is reopened, 1 is open, any other value is closed
            switch (intValue) {
                case 4:
                    return EQTicketStatus.REOPEN;
                case 1:
                    return EQTicketStatus.OPEN;
            }
        }

        // Reached for any status code other than 4 or 1, and also when the KPI or its part is
        // missing, so a ticket with no data reports CLOSED rather than null.
        return EQTicketStatus.CLOSED;
    }

    @Nullable
    @Override
    public EQSurveyData getSurveyData() {
        if (mTicketKpi != null && mTicketKpi.getTicketKpiPart() != null) {
            // Survey data is read from the ticket part and is independent of the mSurvey field.
            return mTicketKpi.getTicketKpiPart().getSurvey();

        }
        return null;
    }

    @Override
    public boolean isNewMessagesAvailable() {
        List<EQTicketMessage> messages = getMessages();
        // Becomes true once any message has RECEIVED status, which TicketMessageImpl gives to
        // remote messages not yet read. The loop keeps scanning after a match, but the result
        // stays true.
        boolean areTheyAvailable = false;
        if (messages != null) {
            for (EQTicketMessage message : getMessages()) {
                if (message.getStatus().equals(EQTicketMessageStatus.RECEIVED)) {
                    areTheyAvailable = true;
                }
            }
        }
        return areTheyAvailable;
    }

    @NonNull
    @Override
    public String toString() {
        String id = mTicketKpi != null && mTicketKpi.getTicketKpiPart() != null ? mTicketKpi.getTicketKpiPart().getTicketId() : null;
        // Each call logs the id at info level, for example "ID = null" when there is no KPI.
        EQLog.i("TicketManager", "ID = " + id);

        return "Ticket identifier = " + id;
    }

    public static final Parcelable.Creator<TicketImpl> CREATOR = new Parcelable.Creator<TicketImpl>() {
        @Override
        public TicketImpl createFromParcel(Parcel in) {
            return new TicketImpl(in);
        }

        @Override
        public TicketImpl[] newArray(int size) {
            return new TicketImpl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is location, survey, messages, then KPI, and it must match the reads in the
        // Parcel constructor.
        dest.writeSerializable(mTicketLocation);
        dest.writeParcelable(mSurvey, 0);
        dest.writeList(mListMessages);
        dest.writeSerializable(mTicketKpi);
    }

    /**
     * Constructor with parameters
     *
     * @param ticketKpi   : KPI that contains ticket object infos
     * @param listMessage : Message list of the ticket
     */
    public TicketImpl(EQTicketKpi ticketKpi, @NonNull List<EQTicketMessage> listMessage) {
        EQLog.v("TicketManager", "TicketImpl()");

        mTicketKpi = ticketKpi;
        mListMessages = listMessage;
        // ticketKpi must be non-null because it is dereferenced here.
        EQGpsKpiPart gps = ticketKpi.getGpsInfos();
        // Without GPS the location stays null. With GPS but no ticket part, the location gets
        // coordinates and a null address.
        if (gps != null) {
            String address;
            if(ticketKpi.getTicketKpiPart() != null)
                address = ticketKpi.getTicketKpiPart().getAddress();
            else
                address = null;

            mTicketLocation = new EQTicketLocation(gps.getLatitude(), gps.getLongitude(), address);

        }
    }

    private TicketImpl(Parcel in) {
        mTicketLocation = (EQTicketLocation) in.readSerializable();
        mSurvey = in.readParcelable(EQSurvey.class.getClassLoader());
        // readList fills an existing list, so one is allocated before reading.
        mListMessages = new ArrayList<>();
        in.readList(mListMessages, EQTicketMessage.class.getClassLoader());
        mTicketKpi = (EQTicketKpi) in.readSerializable();
    }
}
