/*
 * Describes one kind of event: a numeric type id, a display name, the session type it belongs to,
 * and a log level. It adds shortcut log methods that hand the event itself to
 * Sdk.events().logEvent, passing null for any result code or info the caller leaves out. The
 * Throwable variants turn the exception into a single stack-trace tag using StackTraceBuilder and
 * ApmTag.
 */
package com.misarel.sdk.api.events;

import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.exceptions.StackTraceBuilder;

@SuppressWarnings({"unused", "RedundantSuppression"})
public interface EventType
{
	// Has the same signature as Enum.name(), so enums that implement this interface satisfy it
	// without declaring it.
	String name();

	int getTypeId();
	String getTypeName();

	SessionType getSessionType();

	// Used only by implementers that do not override it. The event enums here override it with
	// their own per-constant level.
	default LogLevel getLogLevel() {
		return LogLevel.ALL;
	}

	default boolean allowShortenMessage() { return true; }


	/* ---------------------------------------------------------------------------------------------------------------
	*
	* Usage:
	*
	* 	EnumType.DEF.log()
	* 	EnumType.DISCARDED.log("did not have item");
	*
	* ---------------------------------------------------------------------------------------------------------------
	*
	* IMPORTANT NOTE: Remember to use static import if using this API to keep code clean and short!
	*
	* ---------------------------------------------------------------------------------------------------------------*/

	default void log(EventTag... tags) {
		// tags is forwarded as the varargs array itself.
		Sdk.events().logEvent(this, null, null, tags);
	}

	default void log(String info, EventTag... tags) {
		Sdk.events().logEvent(this, null, info, tags);
	}

	default void log(Integer resultCode, String info, EventTag... tags) {
		Sdk.events().logEvent(this, resultCode, info, tags);
	}

	default void log(Throwable exception) {
		// The (Integer) cast selects the overload with a result code. With a bare null, the first
		// null could also bind to the info parameter of the shorter logEvent(EventType, String,
		// EventTag...) overload.
		Sdk.events().logEvent(this, (Integer) null, null, ApmTag.stackTrace(StackTraceBuilder.getStackTrace(exception)));
	}

	default void log(Throwable exception, String info) {
		Sdk.events().logEvent(this, null, info, ApmTag.stackTrace(StackTraceBuilder.getStackTrace(exception)));
	}
}
