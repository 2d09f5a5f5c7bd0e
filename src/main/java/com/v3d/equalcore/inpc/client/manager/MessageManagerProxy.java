/*
 * Serves messages from two sources. Refresh and availability go to the message endpoint, while
 * getMessages reads rows through the message database endpoint and turns each row into an
 * EQMessageImp. Refresh results arrive through the listener; stored messages come back as a list
 * built on the calling thread.
 */
package com.v3d.equalcore.inpc.client.manager;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ConnectableManager;
import com.v3d.equalcore.external.manager.EQManagerInterface;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.external.manager.message.EQMessageImp;
import com.v3d.equalcore.external.manager.message.EQMessageListener;
import com.v3d.equalcore.inpc.client.endpoint.MessageDatabaseEndpoint;
import com.v3d.equalcore.inpc.client.endpoint.MessageEndpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Client manager of the messages: the stored messages and the bound message service.
 */
public class MessageManagerProxy implements EQManagerInterface, ConnectableManager {

    @NonNull
    private final MessageDatabaseEndpoint database;
    @NonNull
    private final MessageEndpoint endpoint;

    public MessageManagerProxy(@NonNull MessageDatabaseEndpoint database, @NonNull MessageEndpoint endpoint) {
        this.database = database;
        this.endpoint = endpoint;
    }

    /** Asks the portal for new messages; the listener hears what came. */
    public void refresh(EQMessageListener listener) {
        endpoint.refresh(listener);
    }

    /** The stored messages. */
    public List<EQMessage> getMessages() {
        return read(database.getMessages());
    }

    /**
     * Reads the cursor from its current position to the end, one message per row, and closes it in
     * finally even if building a message throws. A null cursor, like a cursor with no rows, gives
     * an empty list.
     */
    private static List<EQMessage> read(Cursor cursor) {
        List<EQMessage> messages = new ArrayList<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    messages.add(new EQMessageImp(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return messages;
    }

    @Override
    public boolean isAvailable() {
        return endpoint.isAvailable();
    }
}
