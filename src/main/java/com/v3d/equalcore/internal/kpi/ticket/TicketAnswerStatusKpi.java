/*
 * Records the status reached by one ticket answer as a KPI that has no table mapping. The
 * two-argument constructor stamps the current time in whole seconds and delegates to the full
 * constructor, which accepts any timestamp. formatKpi returns timestamp, type, answer message ID
 * and status joined by semicolons, and generateBundle carries the object under DATA.
 */
package com.v3d.equalcore.internal.kpi.ticket;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.utils.StringUtils2;

/**
 * TicketAnswerStatusKpi provides simple KPI to track status of a ticket answer (= ticket/ticket status)
 */
public class TicketAnswerStatusKpi implements EQKpiInterface {
    private static final long serialVersionUID = 1L;

    public static final String TICKET_ANSWER_STATUS = "TICKET_ANSWER_STATUS";

    @Nullable
    private Long mTimestamp = null;
    @NonNull
    private String mType = TICKET_ANSWER_STATUS;

    @Nullable
    private String mTicketAnswerMessageId = null;
    @NonNull
    private Integer mTicketStatus;

    public TicketAnswerStatusKpi(@Nullable String ticketAnswerMessageId, int ticketStatus) {
        // Integer division yields seconds, e.g. 1700000000999 ms becomes 1700000000, so the field
        // already holds seconds.
        this(System.currentTimeMillis()/1000, ticketAnswerMessageId, ticketStatus);
    }

    public TicketAnswerStatusKpi(@Nullable Long timestamp, @Nullable String ticketAnswerMessageId, @NonNull Integer ticketStatus) {
        this.mTimestamp = timestamp;
        this.mTicketAnswerMessageId = ticketAnswerMessageId;
        this.mTicketStatus = ticketStatus;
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
        // Always -1, as this class has no row ID field.
        return -1;
    }


    //Proto getters
    @Nullable
    public Long getProtoTimestampInSeconds() { return mTimestamp; }
    @NonNull
    public String getProtoType() { return mType; }
    @Nullable
    public String getProtoTicketAnswerMessageId() {
        return mTicketAnswerMessageId;
    }
    @NonNull
    public Integer getProtoTicketStatus() {
        return mTicketStatus;
    }

    @Override
    public String toString() {
        // The status is concatenated directly, while the other three fields go through
        // toStringOrNull.
        return StringUtils2.toStringOrNull(mTimestamp) + ";" +
                StringUtils2.toStringOrNull(mType) + ";" +
                StringUtils2.toStringOrNull(mTicketAnswerMessageId) + ";" +
                mTicketStatus;
    }
}
