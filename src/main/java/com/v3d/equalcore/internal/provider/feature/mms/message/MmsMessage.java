/*
 * Snapshot of one MMS provider row, read by column name so that a missing column or a null value
 * gives 0 or null instead of failing. A message counts as ongoing until one of its rows carries an
 * m_id. update copies a later row's values in, and the first time an id appears it sets the
 * transfer end to the moment that later row was read. Status and transfer duration are derived
 * from these fields.
 */
package com.v3d.equalcore.internal.provider.feature.mms.message;

import android.database.Cursor;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.mms.enums.MessageBox;
import com.v3d.equalcore.internal.provider.impl.mms.enums.MessageStatus;

/**
 * One row of an MMS box. It is first seen when its transfer starts (no message id yet) and is
 * updated with the later row of the same message; two messages are equal when they have the same
 * row id (an outgoing MMS keeps its row from the outbox to the sent box).
 */
public class MmsMessage {

    private final long mRowId;

    @Nullable
    final String mTransactionId;

    @Nullable
    private String mMessageId;

    private MessageBox mBox;

    private int mContentLength;

    private int mSimSlot;

    /**
     * Date of the row, in seconds, as the provider gives it
     */
    protected long mDate;

    @Nullable
    private String mPhoneNumber;

    private final long mStartTime;

    private long mEndTime;

    public MmsMessage(Cursor cursor, MessageBox box) {
        mRowId = getLong(cursor, "_id");
        mTransactionId = getString(cursor, "tr_id");
        mMessageId = getString(cursor, "m_id");
        mContentLength = (int) getLong(cursor, "m_size");
        mDate = getLong(cursor, "date");
        // phone_id is used when the cursor has that column; otherwise sub_id is read, and the
        // result is 0 when neither column exists.
        mSimSlot = cursor.getColumnIndex("phone_id") != -1 ? (int) getLong(cursor, "phone_id") : (int) getLong(cursor, "sub_id");
        mBox = box;
        mStartTime = System.currentTimeMillis();
        // A row that already has an m_id is complete when first seen, so its transfer duration is
        // 0.
        mEndTime = mMessageId != null ? mStartTime : 0;
    }

    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index != -1 ? cursor.getString(index) : null;
    }

    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column and an SQL NULL both give 0, so callers cannot tell them apart from a
        // stored 0.
        return index != -1 && !cursor.isNull(index) ? cursor.getLong(index) : 0;
    }

    /**
     * Takes the values of a later row of the same message; its transfer ends when that row has a
     * message id.
     */
    public void update(MmsMessage message) {
        // The message id and box are always replaced, even by null, while a zero size never
        // overwrites a known size.
        mMessageId = message.mMessageId;
        mBox = message.mBox;
        if (message.mContentLength > 0) {
            mContentLength = message.mContentLength;
        }
        mDate = message.mDate;
        // The end time is set only once, from the later row's read time, and later updates keep
        // it.
        if (mMessageId != null && mEndTime == 0) {
            mEndTime = message.mStartTime;
        }
    }

    public long getRowId() {
        return mRowId;
    }

    public String getId() {
        return String.valueOf(mRowId);
    }

    @Nullable
    public String getMessageId() {
        return mMessageId;
    }

    public MessageBox getBox() {
        return mBox;
    }

    public int getContentLength() {
        return mContentLength;
    }

    public int getSimSlot() {
        return mSimSlot;
    }

    @Nullable
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setAddress(@Nullable String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public MessageStatus getStatus() {
        if (mMessageId == null) {
            return MessageStatus.MessageOngoing;
        }
        // Once an id exists, a message still in the outbox counts as failed and a message in any
        // other box counts as succeeded.
        return mBox == MessageBox.Outbox ? MessageStatus.MessageFailed : MessageStatus.MessageSucceeded;
    }

    /**
     * @return the time between the first sight of the message and the row carrying its id, in ms (0 while ongoing)
     */
    public long getTransferDuration() {
        // Both times are milliseconds from currentTimeMillis: first seen at 5000 and the completed
        // row read at 7500 gives 2500.
        return mEndTime > 0 ? mEndTime - mStartTime : 0;
    }

    public long getTransferTime() {
        return getTransferDuration();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of getClass, an InboxMessage is never equal to an MmsSentEvent or a plain
        // MmsMessage, even with the same row id.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return mRowId == ((MmsMessage) o).mRowId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mRowId);
    }
}
