package com.v3d.equalcore.internal.n.messages;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.external.manager.message.EQMessageStatus;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.comlink.ComlinkLoadListener;
import com.v3d.equalcore.internal.comlink.ComlinkLoader;
import com.v3d.equalcore.internal.comlink.ComlinkMessageListener;
import com.v3d.equalcore.internal.comlink.MessageReceiptManager;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.exception.EQEqualSQLException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.scenario.criteria.RoamingCriteria;
import com.v3d.equalcore.internal.kpi.base.EQComlinkKpi;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.utils.BundleBuilder;
import com.v3d.equalcore.internal.utils.EQManagerUtils;
import com.v3d.equalcore.internal.utils.ObjectCacheUtils;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.webservice.endpoint.MessageWebService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The Comlink message service is responsible to fetch new messages asynchronously.
 */
public class ComlinkMessageService {

    /**
     * Log tag shared by all message fetch and save logs.
     */
    private static final String TAG = "V3D-EQ-COMLINK";

    private static final String NEW_MESSAGES_FILE_NAME = "com.v3d.eqcore.newMessages";

    /**
     * Broadcast sent after each fetch that returns messages. The list travels under
     * EXTRA_MESSAGES.
     */
    private static final String ACTION_NEW_MESSAGES = "com.v3d.equalone.ACTION_NEW_MESSAGES";

    private static final String EXTRA_MESSAGES = "com.v3d.eqcore.equalone.EXTRA_MESSAGES";

    //Application context
    @NonNull
    private final Context context;

    //Roaming criteria
    @NonNull
    private final RoamingCriteria settings;

    //Message web service
    @NonNull
    private final MessageWebService database;

    //Kpi provider
    @NonNull
    private final KpiProviderService provider;

    //Message Receipt manager
    @NonNull
    private final MessageReceiptManager messageStore;

    //Async task scheduler
    @NonNull
    private final TaskExecutor scheduler;

    //Looper
    @NonNull
    private final Looper looper;

    @NonNull
    private final BroadcastSender server;

    public ComlinkMessageService(
            @NonNull Context context,
            @NonNull RoamingCriteria settings,
            @NonNull MessageWebService database,
            @NonNull KpiProviderService provider,
            @NonNull ManagerRegistry manager,
            @NonNull TaskExecutor scheduler,
            @NonNull Looper looper,
            @NonNull BroadcastSender server
    ) {
        this.context = context;
        this.settings = settings;
        this.provider = provider;
        this.scheduler = scheduler;
        this.looper = looper;
        this.server = server;
        this.database =  database;
        // The store is bound to the singleton database when the service is built, so
        // CubeDatabaseManager must be initialised first.
        messageStore = new MessageReceiptManager(CubeDatabaseManager.getInstance().getDataStore().getConfigDatabase(), manager);
    }

    /**
     * fetch messages from backend asynchronously.
     * @param force to avoid check if connectivity is available or not.
     * @param listener callbacks that will be called if there is anything new.
     * @return the future of this operation can be used to cancel it, or null if nothing was started.
     */
    @Nullable
    public Future<?> fetchMessages(boolean force,@NonNull final ComlinkMessageListener listener) {
        Future<?> future = null;
        // The disabled check comes before any connectivity check. The caller gets code 8000
        // through onTechnicalError and no future.
        if (!settings.isFlagD()) {
            listener.onTechnicalError(new EQTechnicalException(8000,"Message service is disabled by the user"));
            return null;
        }
        try {
            // Force skips the connectivity check. If the check returns false, no loader starts, no
            // listener method is called and null is returned. Roaming or WiFi mode exceptions
            // thrown here are reported at the catch as functional errors.
            if(force || EQManagerUtils.checkConnectivity(context, provider, settings.isFlagC(), settings.getMode())) {
                //Get stored messages identifiers Aggregated String
                StringBuilder messageIdsBuilder = new StringBuilder();
                try {
                    // Ids are joined with a trailing comma, for example ["12", "34"] gives
                    // "12,34,". An empty list leaves the string empty.
                    List<String> messageIds = messageStore.getStoredMessageIds();
                    if (!messageIds.isEmpty()){
                        for(String id : messageIds) {
                            messageIdsBuilder.append(id).append(",");
                        }
                    } else {
                        messageIdsBuilder.append("");
                    }
                } catch (EQEqualSQLException sqlException) {
                    // A read failure is only logged, and the fetch goes on with whatever ids were
                    // appended before it.
                    EQLog.w(TAG, sqlException.getMessage());
                }

                // Prepare async task to get messages and update stored ones
                ComlinkLoader loader = new ComlinkLoader(database,messageIdsBuilder.toString(),provider, looper,new ComlinkLoadListener() {
                    // Runs the cached-message save before handling the result, even when nothing
                    // new arrived.
                    @Override
                    public void onLoaded(ArrayList<EQComlinkKpi> kpis) {

                        // Save new messages first
                        saveNewMessages();

                        // A null or empty result counts as no new messages.
                        if (kpis != null && !kpis.isEmpty()) {
                            List<EQMessage> msgList = new ArrayList<>();
                            for (EQComlinkKpi kpi : kpis) {
                                //Send fetched messages Acknowledgment status
                                messageStore.sendAckMessage(kpi);
                                msgList.add(kpi);
                            }

                            //Send broadcast
                            broadcastNewMessages(msgList);
                            //Notify listener
                            listener.onMessagesReceived(msgList);
                        } else {
                            //Notify listener
                            listener.onNoNewMessages();
                        }
                    }

                    @Override
                    public void onError(EQTechnicalException exception) {
                        // Loader errors are passed on unchanged.
                        listener.onTechnicalError(exception);
                    }
                });

                // Executor failures are wrapped with code 0 and the exception's message.
                future = scheduler.execute(loader, new TaskExecutor.TaskCallback() {
                    @Override
                    public void onError(Exception e) {
                        EQLog.w(TAG, " task execution failed for reason : " + e);
                        listener.onTechnicalError(new EQTechnicalException(0, e.getMessage()));
                    }
                });

            }

        } catch (EQManagerUtils.RoamingModeEnabledException | EQManagerUtils.WiFiModeEnabledException e) {
            listener.onFunctionalError(e);
        }
        // Null when connectivity was missing or the check threw.
        return future;
    }

    /**
     * Save new Messages method
     */
    private void saveNewMessages() {
        // Moves messages cached in NEW_MESSAGES_FILE_NAME into the store, skipping ids already
        // stored and marking the rest as new. The file is deleted once read, whatever it held.
        EQLog.v(TAG, "saveNewMessages");

        final Context applicationContext = context.getApplicationContext();

        // Check if new messages file exist
        if (ObjectCacheUtils.existsInFiles(applicationContext, NEW_MESSAGES_FILE_NAME)) {
            EQLog.d(TAG, "New Message File Found");

            // Get New Messages from Temporary Storage File
            final Object cachedObject = ObjectCacheUtils
                    .loadFromCache(applicationContext, NEW_MESSAGES_FILE_NAME);

            // Get Corresponding Collection
            ArrayList<EQComlinkKpi> newMessages = null;
            // Only the container type is checked here. The element type is assumed.
            if (cachedObject != null && cachedObject instanceof ArrayList<?>) {
                newMessages = (ArrayList<EQComlinkKpi>) cachedObject;
            } else {
                EQLog.w(TAG, "Data retreived from file is not an ArrayList");
            }

            //Delete New Messages from Temporary Storage File
            ObjectCacheUtils.deleteFromFiles(applicationContext, NEW_MESSAGES_FILE_NAME);

            // Remove messages that are already stored
            try {

                // The store's list is cast to ArrayList. If this read fails, the duplicate filter
                // is skipped and every cached message is saved below.
                ArrayList<String> messageIdList = (ArrayList<String>)
                        messageStore.getStoredMessageIds();

                // Once we get the new messages out of the temporory storage file, we need to compare
                // these with the ones from the database
                if (newMessages != null) {
                    if (newMessages.size() == 0) {
                        EQLog.d(TAG, "No new messages in file");
                    }

                    // First let's make sure messages that we got from the file are not already
                    // saved in database. if so, remove them
                    final ArrayList<EQComlinkKpi> messageClone = (ArrayList<EQComlinkKpi>) newMessages
                            .clone();
                    // Iterates over a clone because removing from newMessages while looping over
                    // it would throw ConcurrentModificationException.
                    for (final EQComlinkKpi messageToSave : messageClone) {
                        // In case there are already messages stored in the database
                        if (!messageIdList.isEmpty()) {
                            // Let's make sure that the saved message is not already in the database
                            if (messageIdList
                                    .contains(String.valueOf(messageToSave.getComlinkKpiPart()
                                            .getMessageID()))) {
                                // Ids are compared as strings through String.valueOf of the
                                // message id.
                                EQLog.d(TAG,
                                        "Received Message with already stored ID => "
                                                + messageToSave.getComlinkKpiPart().getMessageID());

                                // ID already exsits, let's remove it from list
                                newMessages.remove(messageToSave);
                            }

                        } else {
                            EQLog.d(TAG, "No Messages previously stored in the database");
                        }
                    }
                }else{
                    EQLog.w(TAG, "Failed to get messages from temporary storage file");
                }
            } catch (EQEqualSQLException sqlException) {
                EQLog.w(TAG, sqlException.toString());
            }

            // We are now certain that the new Message collection we have only contains messages
            // with ID not already saved in database, let's save them all
            if (newMessages != null) {
                if (!newMessages.isEmpty()) {
                    for (final EQComlinkKpi msgToSave : newMessages) {
                        // Each message is saved on its own, so a failure on one is logged and the
                        // rest are still saved.
                        try {
                            // Mark the message with the new message status
                            msgToSave.getComlinkKpiPart()
                                    .setReadStatus(EQMessageStatus.MESSAGE_NEW_STATUS.getKey());

                            //Save Message
                            messageStore.saveMessage(msgToSave);

                            //Get the new String of Ids
                            List<String> newMessageIdsList = messageStore.getStoredMessageIds();

                            //Build the Aggregated String from that list
                            StringBuilder stringBuilder = new StringBuilder();
                            // The rebuilt id string, for example "12,34,56,", is only logged.
                            for (String s : newMessageIdsList) {
                                stringBuilder.append(s);
                                stringBuilder.append(",");
                            }
                            String tmpMessageIds = stringBuilder.toString();

                            //Log the identifier aggregated string
                            EQLog.v(TAG, "New Identifiers Aggregated String => " + tmpMessageIds);

                        } catch (EQEqualSQLException e) {
                            EQLog.d(TAG, e.toString());
                        }
                    }
                }
            }

        } else {
            EQLog.d(TAG, "No new Messages to insert in DataBase");
        }
    }


    /**
     * Broadcast equalone intent with new messages
     *
     * @param messages message list
     */
    private void broadcastNewMessages(@NonNull List<EQMessage> messages) {
        // Copied into a new ArrayList, which the parcelable-list extra requires.
        server.sendBroadcast(context, ACTION_NEW_MESSAGES, new BundleBuilder()
                .putParcelableArrayList(EXTRA_MESSAGES, new ArrayList<>(messages))
                .getBundle());

    }
}
