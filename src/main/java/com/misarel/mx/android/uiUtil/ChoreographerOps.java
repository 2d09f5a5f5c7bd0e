/*
 * Batches Actions posted from the main thread into one shared Choreographer frame callback.
 * postFrameCallback adds to pendingCallbacks with addDeferred and schedules commonFrameCallback.
 * That callback commits the list, runs the entries, and reschedules itself while entries remain.
 * postMultiFrameCallback chains one-frame posts. The two deprecated methods post straight to a
 * given Choreographer and remove the callback when the host's scope is destroyed.
 */
package com.misarel.mx.android.uiUtil;

import android.view.Choreographer;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.java.BufferedList;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.time.TimeSpan;

public final class ChoreographerOps {

	private static final BufferedList<Action> pendingCallbacks = new BufferedList<>();

	/**
	 * Ensures at most one commonFrameCallback is pending with the Choreographer at a time.
	 */
	private static boolean isCommonFrameCallbackScheduled;
	private static final Choreographer.FrameCallback commonFrameCallback = ChoreographerOps::onCommonFrameCallback;


	private ChoreographerOps() {
	}

	@Deprecated
	public static void postManagedFrameCallbackTo(final Choreographer instance, IScopeHolder host, final Choreographer.FrameCallback callback) {
		// Removing the callback on scope destruction stops it from firing after the host is gone,
		// if it is still pending.
		host.getScope().getOnDestroyedEvent().addCallback(() -> instance.removeFrameCallback(callback));
		instance.postFrameCallback(callback);
	}

	@Deprecated
	public static void postManagedFrameCallbackDelayedTo(final Choreographer instance, IScopeHolder host, final Choreographer.FrameCallback callback, TimeSpan delay) {
		host.getScope().getOnDestroyedEvent().addCallback(() -> instance.removeFrameCallback(callback));
		instance.postFrameCallbackDelayed(callback, delay.toLong(TimeUnit.MILLISECONDS));
	}

	@PendingTests
	public static void postFrameCallback(Action callback) {
		// The static state here is unsynchronized, and Choreographer.getInstance belongs to the
		// calling thread, so both must stay on the main thread.
		AndroidThreadOps._assertIsOnMain();

		if (callback == null) throw new NullArgumentException("callback");
		pendingCallbacks.addDeferred(callback);
		handleCommonFrameCallbackRescheduling();
	}

	@PendingTests
	public static void postMultiFrameCallback(int frameDelay, Action callback) {
		AndroidThreadOps._assertIsOnMain();

		if (frameDelay < 1) throw new ArgumentOutOfBoundsException("frameDelay < 1");
		if (callback == null) throw new NullArgumentException("callback");

		if (frameDelay == 1) {
			postFrameCallback(callback);
		} else {
			postFrameCallback(() -> postMultiFrameCallback(frameDelay - 1, callback));
		}
	}

	private static void handleCommonFrameCallbackRescheduling() {
		if (!isCommonFrameCallbackScheduled) {
			isCommonFrameCallbackScheduled = true;
			Choreographer.getInstance().postFrameCallback(commonFrameCallback);
		}
	}

	private static void onCommonFrameCallback(long ignored_unspecifiedLong) {
		// The flag is cleared before callbacks run, so a callback that posts another one schedules
		// the shared callback for the next frame.
		isCommonFrameCallbackScheduled = false;
		BufferedList<Action> interanlPendingCallbacks = pendingCallbacks;
		interanlPendingCallbacks.commitChanges();
		interanlPendingCallbacks.clearDeferred();
		for (Action callback : interanlPendingCallbacks) {
			callback.invoke();
		}
		// Entries that callbacks added during the loop are committed here, and the shared callback
		// is rescheduled if any remain.
		interanlPendingCallbacks = pendingCallbacks;
		interanlPendingCallbacks.commitChanges();
		if (!interanlPendingCallbacks.isEmpty()) {
			handleCommonFrameCallbackRescheduling();
		}
	}
}
