/*
 * Outgoing MMS type that adds nothing to MmsMessage; its own class keeps it apart under the
 * getClass-based equality.
 */
package com.v3d.equalcore.internal.provider.feature.mms.message;

import android.database.Cursor;

import com.v3d.equalcore.internal.provider.impl.mms.enums.MessageBox;

/**
 * Outgoing MMS, from the outbox to the sent box
 */
public class MmsSentEvent extends MmsMessage {

    public MmsSentEvent(Cursor cursor, MessageBox box) {
        super(cursor, box);
    }
}
