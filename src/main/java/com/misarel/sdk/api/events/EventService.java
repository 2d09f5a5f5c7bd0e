/*
 * Declares the public SDK service for events and tracing. It creates typed event sessions, opens
 * APM traces and spans, logs events or uploads them straight away (optionally with a result code,
 * info text, tags and a completion callback), and registers exception handlers. The annotations
 * mark it as an SDK service that may be reached before SDK init. Its single default method
 * forwards a bare Throwable to the thread-taking overload. EventType's log shortcuts all end up in
 * logEvent(EventType, Integer, String, EventTag...).
 */
package com.misarel.sdk.api.events;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTrace;
import com.misarel.mx.java.apm.Event;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.exceptions.ExceptionHandler;
import com.misarel.sdk.javalib.exceptions.UncaughtExceptionHandler;
import com.misarel.sdk.javalib.init.SdkAllowAccessBeforeInit;
import com.misarel.sdk.javalib.init.SdkService;

import java.util.HashMap;

@SdkAllowAccessBeforeInit
@SdkService
public interface EventService extends SdkPublicService
{
	<T extends EventType, E extends Event<E>> Session<T, E> createSession(SessionType sessionType);

	ApmSpan<?> addSpan(ApmSpanType type, String name);
	/**
	 * Same as the two-argument overload, but also passes a level that replaces the span's usual
	 * log level.
	 */
	ApmSpan<?> addSpan(LogLevel logLevelOverride, ApmSpanType type, String name);

	ApmTrace openTrace();
	ApmTrace openTrace(String appTraceName);
	ApmTrace openTrace(LogLevel overrideLevel);
	/**
	 * The openTrace overloads cover each combination of an optional override level and an optional
	 * app trace name.
	 */
	ApmTrace openTrace(LogLevel overrideLevel, String appTraceName);

	void uploadToServer();


	/* Log Events
	------------------------------------------------------------------------------------------ */

	void logException(Thread currentThread, Throwable throwable);

	default void logException(Throwable throwable) {
		// Thread.currentThread() is evaluated in the caller, so the thread recorded is the one
		// that calls logException.
		logException(Thread.currentThread(), throwable);
	}

	/**
	 * Takes a free-form map of event data instead of the result code, info and tag parameters of
	 * the typed overloads.
	 */
	void logEvent(EventLogger type, String eventName, HashMap<String, Object> eventData);

	void logEvent(EventType eventType, EventTag... tags);

	void logEvent(EventType eventType, String info, EventTag... tags);

	/**
	 * EventType.log passes null for any result code or info it was not given, so implementations
	 * of this method receive nulls.
	 */
	void logEvent(EventType eventType, Integer resultCode, String info, EventTag... tags);

	void logDebug(EventType eventType, Integer resultCode, String info, EventTag... tags);

	void uploadEvent(EventType eventType, EventTag... tags);

	void uploadEvent(EventType eventType, String info, EventTag... tags);

	void uploadEvent(EventType eventType, Integer resultCode, String info, EventTag... tags);

	/**
	 * The overloads with a ServiceCallback let the caller learn when the upload attempt ends.
	 */
	void uploadEvent(EventType eventType, ServiceCallback<Void> callback, EventTag... tags);

	void uploadEvent(EventType eventType, String info, ServiceCallback<Void> callback, EventTag... tags);

	void uploadEvent(EventType eventType, Integer resultCode, String info, ServiceCallback<Void> callback, EventTag... tags);


	/* Exception Handling
	------------------------------------------------------------------------------------------ */

	void setLastUncaughtExceptionHandler(UncaughtExceptionHandler exceptionHandler);

	void addExceptionHandler(ExceptionHandler exceptionHandler);
}
