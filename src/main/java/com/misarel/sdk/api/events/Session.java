/*
 * A session of events of one enum type T, with a start time. Events are recorded with append,
 * which returns the session so calls can be chained, or with startEvent, which returns the created
 * Event. The session can be uploaded at once or closed. The default overloads pass null for an
 * omitted result code, info or callback.
 */
package com.misarel.sdk.api.events;

import com.misarel.mx.java.apm.Event;
import com.misarel.mx.java.apm.EventTag;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;

public interface Session<T extends EventType, E extends Event<E>>
{
	long getStartTime();

	void close();


	/* APPEND

	------------------------------------------------------------------------------------------ */

	Session<T, E> append(T endEvent, Integer resultCode, String info, EventTag... tags);

	/**
	 * Returns the Event instead of the session, so unlike append it cannot be chained.
	 */
	Event<E> startEvent(T startEvent, Integer resultCode, String info, EventTag... tags);

	default Session<T, E> append(T endEvent) {
		// Passes an explicit empty tag array, so implementations receive a non-null array from
		// this overload.
		return this.append(endEvent, null, null, new EventTag[0]);
	}

	default Session<T, E> append(T endEvent, String info, EventTag... tags) {
		return this.append(endEvent, null, info, tags);
	}


	/* UPLOAD

	------------------------------------------------------------------------------------------ */

	Session<T, E> uploadNow(ServiceCallback<Void> onUploadAttemptComplete);

	default Session<T, E> uploadNow() {
		// Passes a null callback, so implementations of uploadNow(ServiceCallback) receive null
		// here.
		return this.uploadNow(null);
	}
}
