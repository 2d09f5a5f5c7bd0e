/*
 * Message manager exposed through MessageApi. Fetching messages is delegated to a
 * ComlinkMessageService, and marking a message read goes to a MessageReceiptManager built on the
 * config database. start and stop do nothing, so the module keeps no running state of its own.
 */
package com.v3d.equalcore.internal.comlink;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.api.MessageApi;
import com.v3d.equalcore.internal.n.messages.ComlinkMessageService;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;

public class MessageModule extends BaseManager<RoamingCriteria> implements MessageApi {
    @NonNull
    private final MessageReceiptManager messageReceipts;
    @NonNull
    private final ComlinkMessageService listenerRegistry;


    public MessageModule(
        @NonNull Context context,
        @NonNull RoamingCriteria criteria,
        @NonNull ComlinkMessageService listenerRegistry,
        @NonNull ManagerRegistry provider
    ) {
        super(context, criteria);
        this.listenerRegistry = listenerRegistry;
        // The config database is looked up in the CubeDatabaseManager singleton at construction,
        // so its data store has to be available by then.
        this.messageReceipts = new MessageReceiptManager(CubeDatabaseManager.getInstance().getDataStore().getConfigDatabase(), provider);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop(EQKpiEvents p_oEvent) {

    }

    @Override
    public String getName() {
        return "MESSAGE";
    }

    @Override
    public void addMessage(ComlinkMessageListener listener) throws IllegalArgumentException {
        // The listener is passed on with a true flag, and results or errors reach it through its
        // callbacks rather than as a return value.
        listenerRegistry.fetchMessages(true, listener);
    }

    @Override
    public void setReadMessage(EQMessage message) throws IllegalArgumentException {
        messageReceipts.markMessageRead(message);
    }
}
