/*
 * Watches the MMS inbox and reports each received message once it has a message id. The
 * constructor loads the rows already in the inbox. Each process() call checks only the newest row
 * against the two tracking lists. A finished message moves from ongoingMessages to
 * completedMessages, gets its address resolved, and is passed to onIncomingFinished.
 */
package com.v3d.equalcore.internal.provider.mms.kpi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.provider.impl.mms.enums.MessageBox;
import com.v3d.equalcore.internal.provider.mms.MmsEventListener;
import com.v3d.equalcore.internal.provider.feature.mms.message.InboxMessage;

import java.util.List;

public class InboxKpi extends AbstractMmsKpi<InboxMessage> {

    private static final MessageBox INBOX = MessageBox.Inbox;

    public InboxKpi(@NonNull Context context,
                    @NonNull KpiAnonymousFilter filter,
                    @Nullable MmsEventListener listener) {
        super(context, filter, listener);
        // Split the messages already in the inbox into completed and ongoing ones
        List<InboxMessage> completedMsgs = loadMessages(queryMessages(INBOX), INBOX);
        // Rows with a message id count as already handled. Rows without one are kept as ongoing,
        // so a later process() call can complete them.
        for (InboxMessage message : completedMsgs) {
            if (message.getMessageId() != null) {
                completedMessages.add(message);
            } else {
                EQLog.i(tag, "It seems that we have an new message in " + INBOX + " while we are starting!");
                ongoingMessages.add(message);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected String getSortOrder(MessageBox box) {
        // Both branches give "date DESC", since the base order is the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return "date DESC";
        }
        return super.getSortOrder(box);
    }

    @Override
    protected InboxMessage createMessage(Cursor cursor, MessageBox box) {
        return new InboxMessage(cursor, box);
    }

    @Override
    public void process() {
        Cursor cursor = queryMessages(INBOX);

        if (cursor != null) {
            InboxMessage message;
            InboxMessage toNotify = null;

            // Only the first row is examined per call, which is the newest under the date DESC
            // order; older rows that changed between calls are not looked at again.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                message = createMessage(cursor, INBOX);
                int index = indexOfMessage(message, ongoingMessages);

                if (indexOfMessage(message, completedMessages) == -1) {
                    if (index == -1) {

                        EQLog.i(tag, "It seems that we have a new message in " + INBOX.toString());

                        // A new row that already has an id is both registered, which fires
                        // onTransferStarted, and completed in the same call. Without an id it just
                        // waits in ongoingMessages.
                        if (message.getMessageId() != null) {
                            toNotify = message;
                        }

                        registerMessage(message);

                    } else {
                        // The tracked entry is refreshed from the new row, and it completes below
                        // only if it then has a message id.
                        toNotify = getMessage(index);
                        toNotify.update(message);
                    }

                    if (toNotify != null
                            && toNotify.getMessageId() != null) {
                        Long timeToReceive = toNotify.getTimeToReceive();
                        EQLog.i(tag, "Message " + toNotify.getMessageId() + "/" + toNotify.getRowId() + " downloaded in " + toNotify.getTransferDuration() + " ms.");

                        if (timeToReceive != null) {
                            EQLog.i(tag, "Time to receive : " + timeToReceive + " s");
                        }

                        // Once the message is in completedMessages, later calls that see the same
                        // row take the already-computed branch.
                        removeMessage(toNotify, ongoingMessages);
                        addMessage(toNotify, completedMessages);

                        toNotify.setAddress(resolveAddress(toNotify));
                        notifyIncomingFinished(toNotify);
                    }
                } else {
                    EQLog.v(tag, "ID " + message.getMessageId() + " is already computed. Do nothing.");
                }
                EQLog.v(tag, dumpCursor(cursor));
            }

            // Whenever a cursor was returned, it is closed here, whichever branch ran.
            cursor.close();
        }

    }

    void notifyIncomingFinished(InboxMessage message) {
        if (listener != null) {
            listener.onIncomingFinished(message);
        }
    }
}
