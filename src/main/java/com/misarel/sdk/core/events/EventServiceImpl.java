/*
 * Implements the event service by delegating to sessions, traces and the exception listener. Each
 * logEvent that takes an EventType opens a new SessionImpl of the type's session type, appends one
 * event and closes the session. uploadEvent does the same but calls uploadNow with the callback
 * before closing. Shorter overloads pass null for the omitted value, message or callback. Trace
 * and span methods create or add to ApmTraceImpl objects, passing null for an omitted log level or
 * traceparent, and uploadToServer hands off to SessionImpl.serverSync.
 */
package com.misarel.sdk.core.events;

import android.os.Bundle;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTrace;
import com.misarel.mx.java.apm.Event;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.api.events.EventLogger;
import com.misarel.sdk.api.events.EventService;
import com.misarel.sdk.api.events.EventType;
import com.misarel.sdk.api.events.Session;
import com.misarel.sdk.api.events.SessionType;
import com.misarel.sdk.core.monitors.ExceptionListener;
import com.misarel.sdk.core.monitors.SdkFirebaseMessagingService;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.exceptions.ExceptionHandler;
import com.misarel.sdk.javalib.exceptions.UncaughtExceptionHandler;
import com.misarel.sdk.javalib.init.SdkConfigurable;
import com.misarel.sdk.javalib.init.SdkServiceProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SdkServiceProvider
public class EventServiceImpl extends SdkConfigurable implements EventService {

    private List<AppsFlyerEvent> eventList = new ArrayList<>();
    @Override
    public <T extends EventType, E extends Event<E>> Session<T, E> createSession(final SessionType sessionType)
    {
        return new SessionImpl<>(sessionType);
    }

    @Override
    public void logEvent(final EventType type, final Integer value, final String message, final EventTag... tags)
    {
        // A throwaway session is made per call, so events logged this way never share a session
        // with each other.
        Session<EventType, ?> session = new SessionImpl<>(type.getSessionType());
        session.append(type, value, message, tags)
                .close();
    }

    @Override
    public void logEvent(final EventType type, final String message, final EventTag... tags)
    {
        logEvent(type, null, message, tags);
    }

    @Override
    public void logEvent(final EventType type, final EventTag... tags)
    {
        logEvent(type, null, null, tags);
    }

    @Override
    public void logDebug(final EventType type, final Integer value, final String message, final EventTag... tags)
    {
        // The DEBUG check comes first, so below DEBUG neither the session nor the event is
        // created.
        if (LogLevel.mustLog(LogLevel.DEBUG))
            logEvent(type, value, message, tags);
    }

    @Override
    public void uploadEvent(final EventType type, final Integer value, final String message, final ServiceCallback<Void> callback, final EventTag... tags)
    {
        // uploadNow receives the callback, which is null when an overload without one is used, and
        // close follows it on the same session.
        Session<EventType, ?> session = new SessionImpl<>(type.getSessionType());
        session.append(type, value, message, tags)
                .uploadNow(callback)
                .close();
    }

    @Override
    public void uploadEvent(final EventType type, final String message, final ServiceCallback<Void> callback, final EventTag... tags)
    {
        uploadEvent(type, null, message, callback, tags);
    }

    @Override
    public void uploadEvent(final EventType type, final String message, final EventTag... tags)
    {
        uploadEvent(type, null, message, null, tags);
    }

    @Override
    public void logEvent(EventLogger type, String eventName, HashMap<String, Object> values){
        // Only FIREBASE is handled; any other EventLogger value returns without doing anything.
        switch (type){
            case FIREBASE: {
                Bundle bundle = new Bundle();
                if (values != null) {
                    // Each entry is printed to standard output as a key and value pair, with the
                    // value turned into text by toString.
                    for (Map.Entry entry : values.entrySet()) {
                        String key = (String)entry.getKey();
                        String value = entry.getValue().toString();
                        System.out.println("Key=" + key + ", Value=" + value);
                    }
                }
                SdkFirebaseMessagingService.sendEvent(eventName, bundle);
            }
        }
    }

    @Override
    public void uploadEvent(final EventType type, final ServiceCallback<Void> callback, final EventTag... tags)
    {
        uploadEvent(type, null, null, callback, tags);
    }

    @Override
    public void uploadEvent(final EventType type, final Integer value, final String message, final EventTag... tags)
    {
        uploadEvent(type, value, message, null, tags);
    }

    @Override
    public void uploadEvent(final EventType type, final EventTag... tags)
    {
        uploadEvent(type, null, null, null, tags);
    }

    @Override
    public void uploadToServer()
    {
        SessionImpl.serverSync();
    }

    @Override
    public void addExceptionHandler(ExceptionHandler handler)
    {
        // Handlers are kept by ExceptionListener, not by this service.
        ExceptionListener.addExceptionHandler(handler);
    }

    @Override
    public void setLastUncaughtExceptionHandler(UncaughtExceptionHandler instance)
    {
        ExceptionListener.setLastUncaughtExceptionHandler(instance);
    }

    @Override
    public void logException(Thread thread, Throwable throwable)
    {
        // The exception is first recorded by the APM trace code and then passed to the registered
        // exception handlers through ExceptionListener.
        ApmTraceImpl.logApmException(thread, throwable);
        ExceptionListener.handleCaughtException(thread, throwable);
    }

    @Override
    public ApmTrace openTrace()
    {
        // Both nulls mean no explicit log level and no incoming traceparent; the overloads below
        // fill in whichever is given.
        return new ApmTraceImpl(null, null);
    }

    @Override
    public ApmTrace openTrace(String traceparent)
    {
        return new ApmTraceImpl(null, traceparent);
    }

    @Override
    public ApmTrace openTrace(LogLevel logLevel)
    {
        return new ApmTraceImpl(logLevel, null);
    }

    @Override
    public ApmTrace openTrace(LogLevel logLevel, String traceparent)
    {
        return new ApmTraceImpl(logLevel, traceparent);
    }

    @Override
    public ApmSpan<?> addSpan(ApmSpanType spanType, String name)
    {
        // A null log level is passed when none is given.
        return ApmTraceImpl.addSpan(null, spanType, name);
    }

    @Override
    public ApmSpan<?> addSpan(LogLevel logLevel, ApmSpanType spanType, String name)
    {
        return ApmTraceImpl.addSpan(logLevel, spanType, name);
    }

}
