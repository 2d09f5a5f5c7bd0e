package com.v3d.equalcore.external.manager.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.ticket.enums.EQTicketStatus;
import com.v3d.equalcore.internal.ticket.imp.TicketImpl;

import java.util.Date;
import java.util.List;

/**
 * Ticket model class
 */
public interface EQTicket extends Parcelable {

    /**
     * Both methods delegate to TicketImpl's creator, so every EQTicket read from a parcel comes
     * back as whatever TicketImpl produces, and the writing side must use TicketImpl's parcel
     * layout.
     */
    Creator<EQTicket> CREATOR = new Creator<EQTicket>() {
        @Override
        public EQTicket createFromParcel(Parcel in) {
            return TicketImpl.CREATOR.createFromParcel(in);
        }

        @Override
        public EQTicket[] newArray(int size) {
            // Array allocation is delegated too, so the array element type follows TicketImpl's
            // creator rather than this interface.
            return TicketImpl.CREATOR.newArray(size);
        }
    };

    /**
     * Get ticket temporary ID
     * @return temporary id
     */
    String getId();

    /**
     * Get ticket's survey data
     * @return Question/Answers
     */
    EQSurveyData getSurveyData();

    /**
     * Get ticket's location
     * @return location
     */
    EQTicketLocation getLocation();

    /**
     * Get messages exchanged inside the ticket
     * @return messages
     */
    List<EQTicketMessage> getMessages();

    /**
     * Get ticket status
     *
     * @return status
     */
    EQTicketStatus getStatus();

    /**
     * Get the external status of the ticket. This status depends on the API and device used. Ex: INBOX, ANSWERED
     * @return external status
     */
    @Nullable
    String getExternalStatus();

    /**
     * Get ticket's creation date
     *
     * @return date
     */
    Date getCreationDate();

    /**
     * Get ticket's last update date
     *
     * @return date
     */
    Date getLastUpdateDate();

    /**
     * Get ticket's close date
     *
     * @return date
     */
    Date getCloseDate();

    /**
     * Get ticket's issue date
     *
     * @return date
     */
    Date getIssueDate();

    /**
     * Get ticket's re opened date
     *
     * @return date
     */
    Date getReopenedDate();

    /**
     * Check if the current ticket may have new message to read. It does not guarantee that new messages are actually available but that
     * it is worth fetching server to retrieve new messages.
     *
     * @return true if new messages are probably available.
     */
    boolean isNewMessagesAvailable();
}
