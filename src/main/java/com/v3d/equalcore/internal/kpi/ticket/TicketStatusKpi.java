/*
 * Records the status of a whole ticket as a KPI, shaped like the answer status KPI but keyed by
 * ticket ID. The only constructor stamps the current time in whole seconds, so no other timestamp
 * can be supplied. formatKpi gives timestamp;type;ticket ID;status, generateBundle carries the
 * object under DATA, and getId always returns -1.
 */
package com.v3d.equalcore.internal.kpi.ticket;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * TicketStatusKpi provides simple KPI to track status of a ticket (= ticket/ticket status)
 */
public class TicketStatusKpi implements EQKpiInterface {
    private static final long serialVersionUID = 1L;

    public static final String TICKET_STATUS = "TICKET_STATUS";

    @Nullable
    private Long mTimestamp = null;
    @NonNull
    private String mType = TICKET_STATUS;

    @Nullable
    private String mTicketId = null;
    @NonNull
    private Integer mTicketStatus = 0;

    public TicketStatusKpi(@Nullable String ticketId, int ticketStatus) {
        // Seconds by integer division, so getProtoTimestampInSeconds returns the field unchanged.
        mTimestamp = System.currentTimeMillis()/1000;

        mTicketId = ticketId;
        mTicketStatus = ticketStatus;
    }

    @Override
    public String formatKpi() { return toString(); }

    @Override
    public Bundle generateBundle() {

        Bundle eqBundle = new Bundle();
        eqBundle.putSerializable("DATA", this);

        return eqBundle;
    }

    @Override
    public int getId() {
        return -1;
    }

    //Proto getters
    @Nullable
    public Long getProtoTimestampInSeconds() { return mTimestamp; }
    @NonNull
    public String getProtoType() { return mType; }
    @Nullable
    public String getProtoTicketId() {
        return mTicketId;
    }
    @NonNull
    public Integer getProtoTicketStatus() {
        return mTicketStatus;
    }

    @Override
    public String toString() {
        // Same layout as the answer status line, with the ticket ID in third place and the status
        // concatenated directly.
        return StringUtils2.toStringOrNull(mTimestamp) + ";" +
                StringUtils2.toStringOrNull(mType) + ";" +
                StringUtils2.toStringOrNull(mTicketId) + ";" +
                mTicketStatus;
    }
}
