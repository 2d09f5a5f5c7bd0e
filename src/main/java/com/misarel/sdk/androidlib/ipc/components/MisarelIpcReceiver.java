/*
 * Listens for the request and response broadcasts MisarelIpcDispatcher sends, deserializes them
 * from intents and fans them out to registered IMisarelIpcListener instances. The constructor
 * registers two broadcast receivers on the given context, plus one built-in listener that forwards
 * requests into an event keyed by request type and responses into a plain event; callers subscribe
 * to these through the public fields. Requests are passed on only after their IPC key passes an
 * AsyncBCryptCheck, while responses are passed on without a key check. Listener additions and
 * removals are buffered and committed only outside a notification pass, so the list never changes
 * while it is being iterated.
 */
package com.misarel.sdk.androidlib.ipc.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.android.IntentFilterOps;
import com.misarel.mx.android.encryption.AsyncBCryptCheck;
import com.misarel.mx.java.BufferedList;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.eventUtil.keyed.IKeyedActionEvent1;
import com.misarel.mx.java.eventUtil.keyed.KeyedActionEvent1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.sdk.androidlib.ipc.MisarelIpcExceptions;
import com.misarel.sdk.androidlib.ipc.MisarelIpcIntentSerializable;
import com.misarel.sdk.androidlib.ipc.requests.MisarelIpcRequest;
import com.misarel.sdk.androidlib.ipc.requests.MisarelIpcRequestType;
import com.misarel.sdk.androidlib.ipc.requests.MisarelIpcResponse;

public final class MisarelIpcReceiver {
    /**
     * Holds deferred adds and removes until commitChanges, which keeps the for-each in
     * notifyListeners stable while handlers add or remove listeners.
     */
    private final BufferedList<IMisarelIpcListener> listenerList;
    /**
     * True only while notifyListeners iterates; addListener and removeListener then skip their
     * commit, and nested notifyListeners calls bail out.
     */
    private boolean isNotifyingListeners;
    private final Context context;

    // PRIVATE FIELDS ==========================================================================================================================================
    private final KeyedActionEvent1<MisarelIpcRequestType, MisarelIpcRequest> onTypeMappedRequestReceived =
            new KeyedActionEvent1<>();
    /**
     * Fired by the built-in listener for every response that deserializes, with no key check.
     */
    private final ActionEvent1<MisarelIpcResponse> onResponseReceived = new ActionEvent1<>();

    // PUBLIC FIELDS ===========================================================================================================================================
    public final IKeyedActionEvent1<MisarelIpcRequestType, MisarelIpcRequest> OnTypeMappedRequestReceived =
            this.onTypeMappedRequestReceived;
    /**
     * These initializers read the private events declared above; Java runs field initializers in
     * textual order, so moving these above them would leave them null.
     */
    public final IActionEvent1<MisarelIpcResponse> OnResponseReceived =
            this.onResponseReceived;

    // CONSTRUCTORS ============================================================================================================================================
    public MisarelIpcReceiver(Context context) {
        // Initialize listener list.
        this.listenerList = new BufferedList<>();

        // Add internal IPC listener.
        this.addListener(new IMisarelIpcListener() {
            @Override
            public void onRequestReceived(MisarelIpcRequest requestObj) {
                // Routed by getType(), so subscribers registered under a different request type
                // never see this request.
                MisarelIpcReceiver.this.onTypeMappedRequestReceived.invoke(requestObj.getType(), requestObj);
            }

            @Override
            public void onResponseReceived(MisarelIpcResponse responseObj) {
                MisarelIpcReceiver.this.onResponseReceived.invoke(responseObj);
            }
        });

        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        // Check preconditions.
        if (context == null) {
            // The null check runs after the built-in listener is added, because addListener needs
            // only the list and not the context.
            throw new NullArgumentException("context");
        }

        // Initialize fields.
        this.context = context;

        // Register broadcast receiver to process incoming requests.
        this.context.registerReceiver(new BroadcastReceiver() {
                                          @Override
                                          public void onReceive(Context context, Intent intent) {
                                              // With no Handler passed to registerReceiver,
                                              // Android calls onReceive on the main thread, so
                                              // notification runs there too.
                                              MisarelIpcReceiver.this.onReceivedRequestBroadcast(intent);
                                          }
                                      },
                IntentFilterOps.newWithActions("com.misarel.androidCommon.GENERIC_REQUEST_BROADCAST_ACTION"));

        // Register broadcast receiver to process incoming responses.
        this.context.registerReceiver(new BroadcastReceiver() {
                                          @Override
                                          public void onReceive(Context context, Intent intent) {
                                              MisarelIpcReceiver.this.onReceivedResponseBroadcast(intent);
                                          }
                                      },
                IntentFilterOps.newWithActions("com.misarel.androidCommon.GENERIC_RESPONSE_BROADCAST_ACTION"));
    }

    // PUBLIC METHODS ==========================================================================================================================================
    public void addListener(IMisarelIpcListener instance) {
        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        // Check preconditions.
        if (instance == null) {
            throw new NullArgumentException("instance");
        }

        // Add the listener.
        this.listenerList.addDeferred(instance);

        // If 'notifyListeners(...)' is already running, the listener will be added at the end of this current execution, so that
        // the current iteration is not affected.
        if (!this.isNotifyingListeners) {
            // Commit pending changes.
            this.listenerList.commitChanges();
        }
    }

    /**
     * Same deferral as addListener: during a notification pass the removal takes effect only when
     * the pass ends, so the removed listener may still be called in that pass.
     */
    public void removeListener(IMisarelIpcListener instance) {
        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        // Check preconditions.
        if (instance == null) {
            throw new NullArgumentException("instance");
        }

        // Remove the listener.
        this.listenerList.removeDeferred(instance);

        // If 'notifyListeners(...)' is already running, the listener will be removed at the end of this current execution, so that
        // the current iteration is not affected.
        if (!this.isNotifyingListeners) {
            // Commit pending changes.
            this.listenerList.commitChanges();
        }
    }

    // PRIVATE METHODS =========================================================================================================================================
    private void notifyListeners(Action1<IMisarelIpcListener> handler) {
        // Ensure method isn't being nested.
        if (this.isNotifyingListeners) {
            // A nested call notifies no one; its notification is dropped, not queued.
            Logger.DIRECT.w(MisarelIpcReceiver.class, "'notifyListeners(...)'-call nested in another 'notifyListeners(...)'-call. (This call will be ignored.)");
            return;
        }

        // Commit pending changes to listener list if any.
        this.listenerList.commitChanges();

        // Enter 'notifyListeners(...)'.
        this.isNotifyingListeners = true;
        // The finally block resets the flag and commits pending changes even if a handler throws;
        // without it the flag would stay true and every later add or remove would stay
        // uncommitted.
        try {
            // Notify listeners.
            for (final IMisarelIpcListener listener : this.listenerList) {
                // An exception from a handler ends the loop, so the listeners after it are not
                // notified for this broadcast.
                handler.invoke(listener);
            }
        }
        finally {
            // Exit 'notifyListeners(...)'.
            this.isNotifyingListeners = false;

            // Commit pending changes to listener list if any.
            this.listenerList.commitChanges();
        }
    }

    /**
     * A request reaches listeners only if it deserializes, carries a key and passes the key check;
     * every other outcome is logged or reported and dropped.
     */
    private void onReceivedRequestBroadcast(Intent intent) {
        // Attempt to deserialize request object.
        final MisarelIpcRequest deserializedRequest;
        try {
            // On failure, listeners get onReceivedBroadcastDeserializationError, the exception
            // goes to MisarelIpcExceptions, and the request is abandoned.
            deserializedRequest =
                    MisarelIpcIntentSerializable
                            .deserialize(
                                    MisarelIpcRequest.class,
                                    intent,
                                    "COMMON_IPC_REQUEST_OBJ");
        }
        catch (MisarelIpcIntentSerializable.DeserializationException e) {
            // Notify deserialization error listeners.
            this.notifyListeners(listener -> listener.onReceivedBroadcastDeserializationError(e));

            // Let the rest of the package know that an exception was caught.
            MisarelIpcExceptions.onExceptionCaught(e);

            // Cease execution.
            return;
        }

        // Past this point the key value is checked with AsyncBCryptCheck against the fixed string
        // below; listeners are notified only from the match callback, never from this method's
        // body, and a mismatch is only logged.
        Logger.DIRECT.d(MisarelIpcReceiver.class, "onReceivedRequestBroadcast(...) --> deserializedRequest: " + deserializedRequest);

        // A request without an attached IPC key is treated like one with an invalid key.
        if (deserializedRequest.getIpcKey() == null) {
            // A keyless request is logged with the same message as a mismatched key and never
            // reaches the key check or the listeners.
            Logger.DIRECT.w(MisarelIpcReceiver.class,
                    "Received Misarel IPC request broadcast, but the request's attached IPC key is invalid.");
            return;
        }

        // Verify source application's Misarel IPC Key.
        new AsyncBCryptCheck("$2a$06$.jQ7SIorPPhL8V/TsPyV7.0VS12CCHCbB4BlcqE2.I1pacw.U3gMS", deserializedRequest.getIpcKey().getValue())
                .setOnMismatchCallback(() -> // Mismatch callback.
                        Logger.DIRECT.w(MisarelIpcReceiver.class,
                                "Received Misarel IPC request broadcast, but the request's attached IPC key is invalid."))
                .setOnMatchCallback(() -> // Match callback.
                        this.notifyListeners(
                                listener ->
                                        listener.onRequestReceived(deserializedRequest)))
                .execute();
    }

    /**
     * Mirrors the request path for responses, with the same deserialization-error handling but no
     * key check.
     */
    private void onReceivedResponseBroadcast(Intent intent) {
        // Attempt to deserialize response object.
        final MisarelIpcResponse deserializedResponse;
        try {
            deserializedResponse =
                    MisarelIpcIntentSerializable
                            .deserialize(
                                    MisarelIpcResponse.class,
                                    intent,
                                    "COMMON_IPC_RESPONSE_OBJ");
        }
        catch (MisarelIpcIntentSerializable.DeserializationException e) {
            // Notify deserialization error listeners.
            this.notifyListeners(listener -> listener.onReceivedBroadcastDeserializationError(e));

            // Let the rest of the package know that an exception was caught.
            MisarelIpcExceptions.onExceptionCaught(e);

            // Cease execution.
            return;
        }

        // Every response that deserializes is forwarded; matching it to a sent request is left to
        // subscribers, for example through the request code returned by dispatchRequest.
        Logger.DIRECT.d(MisarelIpcReceiver.class, "onReceivedResponseBroadcast(...) --> deserializedResponse: " + deserializedResponse);

        // Notify response received listeners.
        this.notifyListeners(listener -> listener.onResponseReceived(deserializedResponse));
    }
}
