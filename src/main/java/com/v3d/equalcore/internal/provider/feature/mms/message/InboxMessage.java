/*
 * Incoming MMS row that adds the sender's date to MmsMessage. update keeps the previous sending
 * date unless the later row has a positive one. getTimeToReceive subtracts the sending date from
 * the row date: date 1000 and date_sent 990 give 10 seconds, while a row date earlier than the
 * sending date gives null.
 */
package com.v3d.equalcore.internal.provider.feature.mms.message;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.mms.enums.MessageBox;

/**
 * Incoming MMS, with the sender's sending date. Its downloaded row replaces the notification row,
 * so two incoming messages are equal when they have the same transaction id.
 */
public class InboxMessage extends MmsMessage {

    /**
     * Sending date, in seconds (0 when unknown)
     */
    private long mDateSent;

    public InboxMessage(Cursor cursor, MessageBox box) {
        super(cursor, box);
        mDateSent = getLong(cursor, "date_sent");
    }

    @Override
    public void update(MmsMessage message) {
        super.update(message);
        if (message instanceof InboxMessage && ((InboxMessage) message).mDateSent > 0) {
            mDateSent = ((InboxMessage) message).mDateSent;
        }
    }

    /**
     * @return the seconds between the sending and the reception of the message, or null when the sending date is unknown
     */
    @Nullable
    public Long getTimeToReceive() {
        return mDateSent > 0 && mDate >= mDateSent ? mDate - mDateSent : null;
    }

    @Override
    public boolean equals(Object o) {
        // Without a transaction id, or when compared with another type, equality falls back to the
        // row-id comparison of MmsMessage.
        if (!(o instanceof InboxMessage) || mTransactionId == null) {
            return super.equals(o);
        }
        return mTransactionId.equals(((InboxMessage) o).mTransactionId);
    }

    @Override
    public int hashCode() {
        // Hashes on the same key that equals uses, so a set keyed by transaction id finds the
        // downloaded row.
        return mTransactionId != null ? mTransactionId.hashCode() : super.hashCode();
    }
}
