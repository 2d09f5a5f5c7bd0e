/*
 * Builds IPC traffic and sends it as Android context broadcasts: event objects, requests and
 * responses. Each instance fixes at construction the sending app's identifier, its process ID, a
 * session identifier and an optional IPC key, plus an optional SharedPreferences-backed counter
 * that numbers events. dispatchEvent creates an event of a given class, stamps identity, serial
 * number and timestamp, lets the caller's initializer fill it, then serializes it into an intent;
 * every dispatchMessageEvent overload funnels into it. Requests get an in-memory serial number and
 * a return address in instantiateNewRequest before dispatchRequest sends them to one package, and
 * dispatchResponse routes a response back to the package named in its request. Every send path
 * asserts it is on the main thread, so the unsynchronized counters are only touched from that
 * thread.
 */
package com.misarel.sdk.androidlib.ipc.components;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.android.serializationUtil.PersistentLong;
import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.LongOps;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.sdk.androidlib.ipc.MisarelIpcKey;
import com.misarel.sdk.androidlib.ipc.MisarelSessionIdentifier;
import com.misarel.sdk.androidlib.ipc.events.GenericMessageEvent;
import com.misarel.sdk.androidlib.ipc.events.IMisarelAppMonitorEvent;
import com.misarel.sdk.androidlib.ipc.events.MisarelAppMonitorEventBase;
import com.misarel.sdk.androidlib.ipc.events.MisarelAppMonitorEventOps;
import com.misarel.sdk.androidlib.ipc.events.MisarelAppMonitorEventType;
import com.misarel.sdk.androidlib.ipc.requests.MisarelIpcRequest;
import com.misarel.sdk.androidlib.ipc.requests.MisarelIpcRequestCode;
import com.misarel.sdk.androidlib.ipc.requests.MisarelIpcResponse;

/**
 * Handles the broadcasting of Misarel IPC Requests, Responses and Event Messages.
 */
public final class MisarelIpcDispatcher {
    // PRIVATE FIELDS ==========================================================================================================================================
    private final String identifier;

    /**
     * Captured once from android.os.Process.myPid() in the constructor and copied into every
     * event's sourceAppSessionPID.
     */
    @Nullable private final Integer sessionPID;
    /**
     * Persisted event counter; null when the instance was built without SharedPreferences, in
     * which case every dispatched event carries a null serialNumber.
     */
    private final PersistentLong nextSerialNumberProperty;
    private final Context context;
    /**
     * Null when built through the SharedPreferences constructor, so requests from such an instance
     * carry no key; MisarelIpcReceiver drops any request whose key is null.
     */
    @Nullable private final MisarelIpcKey ipcKey;

    /**
     * Shared by events (as their session number) and by request codes, so both can be tied back to
     * this session.
     */
    private final MisarelSessionIdentifier sessionIdentifier;
    /**
     * Request serial numbers live only in memory and restart at 1 for every new instance; paired
     * with sessionIdentifier in each request code so responses can be correlated.
     */
    private long nextRequestSerialNumber = 1;

    // PRIVATE CONSTRUCTORS ====================================================================================================================================
    private MisarelIpcDispatcher(Context context,
                               SharedPreferences sharedPrefsFile,
                               boolean isSharedPrefsFileOptional,
                               MisarelSessionIdentifier sessionIdentifier,
                               @Nullable MisarelIpcKey ipcKey) {
        // Ensure parameters are valid.
        if (!isSharedPrefsFileOptional && sharedPrefsFile == null) {
            // Only the private constructor's flag allows a null file; the public SharedPreferences
            // constructor passes false, so a null file fails here before any field is set.
            throw new NullArgumentException("sharedPrefsFile");
        }

        // Initialize fields.
        this.context = context;
        // Computed once from the context and reused for every event's sourceAppIdentifier.
        this.identifier = IMisarelAppMonitorEvent.composeDefaultSourceAppIdentifier(context);
        this.sessionIdentifier = sessionIdentifier;
        this.sessionPID = android.os.Process.myPid();
        this.ipcKey = ipcKey;

        // Initialize property (optional).
        if (sharedPrefsFile != null) {
            // The key is a fixed string, so every dispatcher given the same SharedPreferences file
            // reads and advances one shared counter, starting from 1 when nothing is stored yet.
            this.nextSerialNumberProperty =
                    (PersistentLong) PersistentLong
                            .constructNew()
                            .setFile(sharedPrefsFile)
                            .setKey("com.misarel.mx.android.misarelCommon.MonitorAppEventDispatcher.nextSerialNumberProperty")
                            .setNonNull()
                            .setInitialValue(1L);
        }
        else {
            // Without a preferences file the counter is absent and dispatchEvent leaves
            // serialNumber null instead of numbering events.
            this.nextSerialNumberProperty = null;
        }
    }

    // PUBLIC CONSTRUCTORS =====================================================================================================================================
    public MisarelIpcDispatcher(Context context,
                              @NonNull SharedPreferences sharedPrefsFile,
                              MisarelSessionIdentifier sessionIdentifier) {
        // Events are numbered persistently, but no IPC key is attached to requests.
        this(context,
                sharedPrefsFile,
                false,
                sessionIdentifier,
                null);
    }

    /**
     * Events go unnumbered, while requests carry the given key, which may be null.
     */
    public MisarelIpcDispatcher(Context context,
                              MisarelSessionIdentifier sessionIdentifier,
                              @Nullable MisarelIpcKey ipcKey)
    {
        this(context,
                null,
                true,
                sessionIdentifier,
                ipcKey);
    }

    // PUBLIC METHODS ==========================================================================================================================================
    /**
     * Dispatches a new Misarel Event Message as a context broadcast.
     * @param cls Type of object to instantiate. Must extend 'MisarelAppMonitorEventBase'.
     * @param initializer Callback responsible for initializing the new object before the broadcast.
     */
    public <TEvent extends MisarelAppMonitorEventBase> void dispatchEvent(
            Class<TEvent> cls,
            Initializer<TEvent> initializer) {
        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        // Instantiate new event object.
        final TEvent eventObj = ClassOps.newInstanceOf(cls);

        // Set identifying fields.
        eventObj.sourceAppIdentifier = this.identifier;
        // Identity fields and the timestamp are set before the initializer runs, so the
        // initializer sees them and can overwrite them; the intent carries whatever the
        // initializer leaves.
        eventObj.sourceAppSessionNumber = this.sessionIdentifier.tryGetSerialNumberValue();
        eventObj.sourceAppSessionPID = this.sessionPID;
        // The serial number comes from the persisted counter through LongOps.getAndIncrement, so
        // each event consumes one value from it; with no counter it stays null.
        eventObj.serialNumber =
                this.nextSerialNumberProperty == null
                        ? null
                        : Long.valueOf(LongOps.getAndIncrement(this.nextSerialNumberProperty));

        // Set the broadcast timestamp field prior to initialization.
        eventObj.setBroadcastTimestamp(IMisarelAppMonitorEvent.createCurrentMicrosAccurateTimestamp());

        // Initialize event object.
        initializer.initialize(eventObj);

        // Compose broadcast-target intent.
        final Intent eventIntent =
                MisarelAppMonitorEventOps.newBroadcastableEventTemplateIntent(
                        eventObj.getFormat());

        // Serialize event object into intent.
        eventObj.serializeStateInto(eventIntent);

        // Broadcast the intent.
        this.context.sendBroadcast(eventIntent);
    }

    /**
     * Convenience for GenericMessageEvent; it inherits dispatchEvent's main-thread assertion,
     * identity stamping and numbering.
     */
    public void dispatchMessageEvent(@NonNull Initializer<GenericMessageEvent> initializer) {
        this.dispatchEvent(GenericMessageEvent.class, initializer);
    }

    /**
     * Sets only type and header; the body slots keep whatever a freshly constructed
     * GenericMessageEvent holds.
     */
    public void dispatchMessageEvent(MisarelAppMonitorEventType type, Object msgHeader) {
        this.dispatchMessageEvent(
                newInstance -> {
                    newInstance.setType(type);
                    newInstance.setMessageHeader(msgHeader);
                });
    }

    /**
     * Adds the first body slot; the second and third stay as constructed.
     */
    public void dispatchMessageEvent(MisarelAppMonitorEventType type, Object msgHeader, Object msgBody) {
        this.dispatchMessageEvent(
                newInstance -> {
                    newInstance.setType(type);
                    newInstance.setMessageHeader(msgHeader);
                    newInstance.setMessageBody(msgBody);
                });
    }

    /**
     * Adds the second body slot on top of header and first body.
     */
    public void dispatchMessageEvent(MisarelAppMonitorEventType type, Object msgHeader, Object msgBody, Object msgBody2) {
        this.dispatchMessageEvent(
                newInstance -> {
                    newInstance.setType(type);
                    newInstance.setMessageHeader(msgHeader);
                    newInstance.setMessageBody(msgBody);
                    newInstance.setMessageBody2(msgBody2);
                });
    }

    /**
     * Fills all four message slots; the shorter overloads differ only in how many of these setters
     * they call.
     */
    public void dispatchMessageEvent(MisarelAppMonitorEventType type, Object msgHeader, Object msgBody, Object msgBody2, Object msgBody3) {
        this.dispatchMessageEvent(
                newInstance -> {
                    newInstance.setType(type);
                    newInstance.setMessageHeader(msgHeader);
                    newInstance.setMessageBody(msgBody);
                    newInstance.setMessageBody2(msgBody2);
                    newInstance.setMessageBody3(msgBody3);
                });
    }

    /**
     * Builds a request without sending it; each call consumes a request serial number even if the
     * request is never dispatched, so serial numbers can have gaps.
     */
    public MisarelIpcRequest instantiateNewRequest(Initializer<MisarelIpcRequest> callback) {
        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        // Create unique request code.
        MisarelIpcRequestCode requestCode = new MisarelIpcRequestCode();
        requestCode.setSessionIdentifier(this.sessionIdentifier);
        // Post-increment: the first request built by an instance gets serial 1 and leaves the
        // field at 2, the next gets 2, and so on.
        requestCode.setSerialNumber(this.nextRequestSerialNumber++);

        // Instantiate request.
        MisarelIpcRequest request = new MisarelIpcRequest();

        // - Add IPC key if available.
        request.setIpcKey(this.ipcKey);

        // Set request code.
        request.setRequestCode(requestCode);

        // Set return address.
        request.setResponseReturnAddressPackageName(this.context.getPackageName());

        // Initialize request.
        callback.initialize(request);

        // The request is built but not sent; pass it to dispatchRequest to deliver it.
        return request;
    }

    /**
     * Sends to exactly one package via setPackage; the action string and the extra key must match
     * those MisarelIpcReceiver registers and reads, or the request is never seen.
     */
    public void dispatchRequest(String recipientPackageName, MisarelIpcRequest requestObj) {
        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        Logger.DIRECT.d(MisarelIpcDispatcher.class, "dispatchRequest(...) --> recipientPackageName: " + recipientPackageName + " --- requestObj: " + requestObj);

        // Instantiate intent.
        final Intent intent = new Intent("com.misarel.androidCommon.GENERIC_REQUEST_BROADCAST_ACTION");

        // Set target recipient.
        intent.setPackage(recipientPackageName);

        // Serialize request into intent.
        requestObj.serializeInto(intent, "COMMON_IPC_REQUEST_OBJ");

        // Send the request.
        this.context.sendBroadcast(intent);
    }

    /**
     * Constructs and sends a new IPC request, and returns a request code which can be later used for correlating a request with a (future)
     * response.
     * @param recipientPackageName Package of the process responsible for handling this request.
     * @param initializer Callback responsible for initializing the request object before sending it.
     * @return Returns an object representing a request code that can be later used to identify whether a received response is associated with this
     * request.
     */
    public MisarelIpcRequestCode dispatchRequest(String recipientPackageName, Initializer<MisarelIpcRequest> initializer) {
        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        // Instantiate the new request.
        MisarelIpcRequest request = this.instantiateNewRequest(initializer);

        // Dispatch the instantiated request.
        this.dispatchRequest(recipientPackageName, request);

        // Read back from the request after the initializer ran, so if the initializer replaced the
        // request code, the returned value is the replacement.
        return request.getRequestCode();
    }

    /**
     * Dispatches a pre-constructed IPC response.
     * @param recipientPackageName Package of the process responsible for handling this response.
     * @param responseObj Fully constructed response object to dispatch to a requestor.
     */
    public void dispatchResponse(String recipientPackageName, MisarelIpcResponse responseObj) {
        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        // The response path mirrors the request path with its own action string and extra key,
        // which must match MisarelIpcReceiver's response receiver.
        Logger.DIRECT.d(MisarelIpcDispatcher.class, "dispatchResponse(...) --> recipientPackageName: " + recipientPackageName + " --- responseObj: " + responseObj);

        // Instantiate intent.
        final Intent intent = new Intent("com.misarel.androidCommon.GENERIC_RESPONSE_BROADCAST_ACTION");

        // Set target recipient.
        intent.setPackage(recipientPackageName);

        // Serialize response into intent.
        responseObj.serializeInto(intent, "COMMON_IPC_RESPONSE_OBJ");

        // Send the response.
        this.context.sendBroadcast(intent);
    }

    /**
     * Constructs and dispatches an IPC response object.
     * @param associatedRequestObj Object instance of the request that this response should be matched with.
     * @param responseInitializer Callback responsible for initializing the response object before sending it.
     */
    public void dispatchResponse(MisarelIpcRequest associatedRequestObj, Initializer<MisarelIpcResponse> responseInitializer) {
        // Assert main thread.
        AndroidThreadOps._assertIsOnMain();

        // Instantiate response.
        final MisarelIpcResponse newResponse = new MisarelIpcResponse();

        // Set associated request.
        newResponse.setAssociatedRequest(associatedRequestObj);

        // Initialize response.
        responseInitializer.initialize(newResponse);

        // Dispatch the response.
        this.dispatchResponse(associatedRequestObj.getResponseReturnAddressPackageName(), newResponse);
    }
}
