/*
 * Runs message storage work through DatabaseCallExecutor.execute, tagging each operation with
 * "MESSAGE_MANAGER" and an operation name and wrapping the storage call in a Callable. Deletes and
 * the unfiltered query use the injected MessageDao, while the status-filtered query reads from the
 * config database of the CubeDatabaseManager singleton. Query methods return whatever execute
 * yields, cast to Cursor; delete results are discarded.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.external.manager.message.EQMessageStatus;
import com.v3d.equalcore.internal.message.storage.MessageDao;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.service.connector.DatabaseCallExecutor;

import java.util.concurrent.Callable;

public class MessageDatabaseEndpoint extends DatabaseCallExecutor {

    /**
     * Storage used for deleting and listing messages; supplied by the caller of the constructor.
     */
    @NonNull
    private final MessageDao messageStore;

    public MessageDatabaseEndpoint(@NonNull Context context, @NonNull SessionFactory sessionFactory, @NonNull ClientRegistry clientRegistry, @NonNull MessageDao messageStore) {
        super(context, sessionFactory, clientRegistry);
        this.messageStore = messageStore;
    }

    /**
     * <p>Delete a message</p>
     *
     * @param message message to delete
     */
    public void delete(final EQMessage message) {
        // Only the id of the message is used; a null message makes getId throw inside the
        // Callable.
        execute("MESSAGE_MANAGER", "DELETE", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return messageStore.deleteMessageById(message.getId());
            }
        });
    }

    /**
     * <p>Delete all message</p>
     */
    public void deleteAllMessages() {
        execute("MESSAGE_MANAGER", "DELETE_ALL_MESSAGES", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The count or status returned by the DAO is produced by the Callable but ignored
                // by this void method.
                return messageStore.deleteAllMessages();
            }
        });
    }

    /**
     * <p>Get list of all messages</p>
     *
     * @return a cursor on the messages
     */
    public Cursor getMessages() {
        // The cast assumes execute hands back the Callable's result; the caller owns the returned
        // cursor.
        return (Cursor) execute("MESSAGE_MANAGER", "GET_MESSAGES", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return messageStore.queryAllMessages();
            }
        });
    }

    /**
     * <p>Get list of all messages which satisfy a certain filter</p>
     *
     * @param filter the messages state to filter
     * @return a cursor on the matching messages
     */
    public Cursor getMessages(final EQMessageStatus filter) {
        return (Cursor) execute("MESSAGE_MANAGER", "GET_MESSAGES_WITH_FILTER", new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Unlike the other operations this one bypasses messageStore and queries by status
                // through the CubeDatabaseManager singleton's config database.
                return CubeDatabaseManager.getInstance().getDataStore().getConfigDatabase().queryByStatus(filter);
            }
        });
    }
}
