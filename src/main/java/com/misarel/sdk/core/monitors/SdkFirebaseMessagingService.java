/*
 * Routes incoming push messages to handlers kept in a static map, keyed by the value of one data
 * field whose name can be changed at any time. The map and the field name are static, so handlers
 * registered before any service instance exists still apply, and every instance shares them.
 * onNewToken stores a token only when it differs from the stored one and reports to nobody.
 * sendEvent only logs.
 */
package com.misarel.sdk.core.monitors;

import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misarel.mx.java.Logger;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceResult;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Receives the app's push messages and tokens. A message goes to the handler registered under the
 * value of its target field; the token is kept in the SDK's persistent FCM_TOKEN property.
 */
public class SdkFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * A ConcurrentHashMap, so handlers can be added or removed from other threads while messages
     * are dispatched; it rejects a null key or a null handler with NullPointerException.
     */
    private static final Map<String, Function<RemoteMessage, Boolean>> handlers = new ConcurrentHashMap<>();
    /**
     * Name of the data field whose value picks the handler; a change applies to every later
     * message.
     */
    private static String targetField = "target";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        processFcmMessage(message);
    }

    @Override
    public void onNewToken(String token) {
        // Not forced, so an unchanged token leaves the property as it is, and no callback is told.
        registerFcmToken(token, false, null);
    }

    /**
     * Stores the token unless it is already stored and force is false; the callback learns which.
     */
    public static void registerFcmToken(String token, boolean force, ServiceCallback<ServiceResult> callback) {
        ServiceResult result = ServiceResult.NOT_NEEDED;
        // Objects.equals makes a null token equal to an unset property, which gives NOT_NEEDED
        // unless force is set.
        if (force || !Objects.equals(token, Sdk.conf().getProperty(SdkProperties.FCM_TOKEN))) {
            Sdk.conf().setProperty(SdkProperties.FCM_TOKEN, token);
            result = ServiceResult.OK;
        }
        // The callback is told of success either way; NOT_NEEDED means nothing was written.
        if (callback != null) callback.onSuccess(result);
    }

    public static void setTargetField(String field) {
        // Handlers stay under their keys; only the field that is read to match them changes.
        targetField = field;
    }

    public static void addMessageHandler(String key, Function<RemoteMessage, Boolean> handler) {
        // Replaces any handler already under the key.
        handlers.put(key, handler);
    }

    public static void removeMessageHandler(String key) {
        handlers.remove(key);
    }

    /**
     * True when a handler took the message; false when it has no target or no handler for it.
     */
    public static Boolean processFcmMessage(RemoteMessage message) {
        String target = message.getData().get(targetField);
        // The null check comes first because ConcurrentHashMap.get throws on a null key.
        Function<RemoteMessage, Boolean> handler = target == null ? null : handlers.get(target);
        // A handler that returns null or false counts as not handled: a message whose target has a
        // handler that returns null yields false.
        return handler != null && Boolean.TRUE.equals(handler.apply(message));
    }

    public static void sendEvent(String eventName, Bundle bundle) {
        Logger.DIRECT.i(SdkFirebaseMessagingService.class, "Event " + eventName + " " + bundle);
    }
}
