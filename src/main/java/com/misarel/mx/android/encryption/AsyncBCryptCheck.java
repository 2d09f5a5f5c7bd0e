package com.misarel.mx.android.encryption;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.encryption.BCrypt;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.InvalidPostDisposalOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.interfaces.IScopeHolder;

/**
 * Asynchronous BCrypt hashing-check utility.
 * Performs a BCrypt hashing-check on a worker thread; should be disposed via a disposal-handler or explicitly {@link #dispose()}-d when no longer needed.
 */
public final class AsyncBCryptCheck
		implements IDisposable {
	/**
	 * Both values are fixed at construction; BCrypt.checkpw compares the plaintext against the
	 * hash on a worker thread.
	 */
	private final String hashedValue, plaintextValue;
	private State state;
	private AsyncTask<Void, Void, Boolean> associatedAsyncTask;
	/**
	 * All optional. dispose() clears them, so no callback runs after disposal except the ones
	 * dispose() itself invokes.
	 */
	private @Nullable() Action onEnded, onMatch, onMismatch, onDisposed, unassignDisposalCallback;

	/**
	 * Both arguments are required; null throws NullArgumentException.
	 */
	public AsyncBCryptCheck(final String hashedValue, final String plaintextValue) {
		if (hashedValue == null)
			throw new NullArgumentException("hashedValue");
		if (plaintextValue == null)
			throw new NullArgumentException("plaintextValue");

		this.hashedValue = hashedValue;
		this.plaintextValue = plaintextValue;
		state = State.INITIAL;
	}

	/**
	 * Assign a disposal-handler to this instance.
	 * When the holder's scope is destroyed, this instance is disposed.
	 * Note: only one handler can be assigned.
	 * @param instance Any object that implements IScopeHolder.
	 * @return This instance (fluent syntax).
	 */
	public AsyncBCryptCheck setDisposalHandler(final IScopeHolder instance) {
		// The disposal check comes first, so a disposed instance reports a post-disposal error
		// rather than a generic state error.
		assertNotDisposed();
		assertStillConfigurable();

		// A second assignment only logs a warning and keeps the first handler, even if the new
		// instance is null.
		if (unassignDisposalCallback != null) {
			Logger.DIRECT.w(AsyncBCryptCheck.class, "A disposal-handler had already been assigned. " + "Only one such assignment is allowed at this time.");
			return this;
		}

		if (instance == null)
			throw new NullArgumentException("instance");

		final Action disposeSelf = new Action() {
			@Override
			public void invoke() {
				AsyncBCryptCheck.this.dispose();
			}
		};
		final IActionEvent disposalEvent = instance.getScope().getOnDestroyedEvent();
		// Kept so that dispose() can detach disposeSelf from the scope event, releasing this
		// instance from the holder's scope.
		unassignDisposalCallback = new Action() {
			@Override
			public void invoke() {
				disposalEvent.removeCallback(disposeSelf);
			}
		};
		disposalEvent.addCallback(disposeSelf);

		return this;
	}

	/**
	 * Assign a callback to be invoked when this instance's underlying process ends, while or before it is {@link #dispose()}-d.
	 * Note: only one such callback can be assigned.
	 * @param callback A valid callback.
	 * @return This instance (fluent syntax).
	 */
	public AsyncBCryptCheck setOnEndedCallback(final Action callback) {
		assertNotDisposed();
		assertStillConfigurable();

		onEnded = callback;
		return this;
	}

	/**
	 * Assign a callback to be invoked, before disposing this instance, once the hashing has ended, and if the check produced a match.
	 * Note: only one such callback can be assigned.
	 * @param callback A valid callback.
	 * @return This instance (fluent syntax).
	 */
	public AsyncBCryptCheck setOnMatchCallback(final Action callback) {
		assertNotDisposed();
		assertStillConfigurable();

		onMatch = callback;
		return this;
	}

	/**
	 * Assign a callback to be invoked, before disposing this instance, once the hashing has ended, and if the check did not produce a match.
	 * Note: only one such callback can be assigned.
	 * @param callback A valid callback.
	 * @return This instance (fluent syntax).
	 */
	public AsyncBCryptCheck setOnMismatchCallback(final Action callback) {
		assertNotDisposed();
		assertStillConfigurable();

		onMismatch = callback;
		return this;
	}

	/**
	 * Assign a callback to be invoked while this instance is {@link #dispose()}-d.
	 * Note: only one such callback can be assigned.
	 * @param callback A valid callback.
	 * @return This instance (fluent syntax).
	 */
	public AsyncBCryptCheck setOnDisposedCallback(final Action callback) {
		assertNotDisposed();
		assertStillConfigurable();

		onDisposed = callback;
		return this;
	}

	public AsyncBCryptCheck execute() {
		assertNotDisposed();
		assertStillConfigurable();
		// Set before the task starts, so every setter and a second execute() throw from here on.
		state = State.EXECUTING;

		associatedAsyncTask =
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(final Void... params) {
						return BCrypt.checkpw(plaintextValue, hashedValue);
					}

					@Override
					protected void onPostExecute(final Boolean wasMatch) {
						// A result that arrives after disposal, for example when the scope was
						// destroyed mid-hash, is dropped.
						if (state == State.DISPOSED) { return; }

						final Action ended = onEnded;
						onEnded = null;
						ActionOps.invokeNullSafe(ended);

						// checkpw returns a primitive boolean, so the boxed value is never null
						// here.
						if (wasMatch == true) {
							ActionOps.invokeNullSafe(onMatch);
						} else {
							ActionOps.invokeNullSafe(onMismatch);
						}

						// Delivering a result also disposes, which detaches the scope handler and
						// clears the callbacks.
						dispose();
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return this;
	}

	/**
	 * True after any disposal, including one before or during execution that produced no result.
	 */
	public boolean hasEnded() {
		return state == State.DISPOSED;
	}

	@Override
	public void dispose() {
		// Idempotent. The state is set before any callback runs, so a dispose() re-entered from a
		// callback returns at once.
		final AsyncBCryptCheck.State previousState = state;
		if (previousState == State.DISPOSED) { return; }
		state = State.DISPOSED;

		// Cleared first so that no match or mismatch result can be reported once disposal has
		// begun.
		onMatch = null;
		onMismatch = null;

		if (associatedAsyncTask != null) {
			// cancel(false) does not interrupt the running hash. AsyncTask then skips
			// onPostExecute for the cancelled task.
			associatedAsyncTask.cancel(false);
			associatedAsyncTask = null;
		}

		// Only an instance that was executing reports an end. Disposing before execute() skips
		// onEnded.
		if (onEnded != null && previousState == State.EXECUTING) {
			onEnded.invoke();
			onEnded = null;
		}

		if (onDisposed != null) {
			onDisposed.invoke();
			onDisposed = null;
		}
		if (unassignDisposalCallback != null) {
			unassignDisposalCallback.invoke(); // To avoid leaks
			unassignDisposalCallback = null;
		}
	}

//--------------------------------------------------------------------------------------------------------------------//

	private void assertStillConfigurable() {
		// Configuration and execute() are only allowed before execution starts.
		if (state != State.INITIAL) { throw new InvalidOperationException("state != State.INITIAL"); }
	}

	private void assertNotDisposed() {
		if (state == State.DISPOSED) { throw new InvalidPostDisposalOperationException(); }
	}

	/**
	 * State only moves forward: INITIAL to EXECUTING to DISPOSED, or directly from INITIAL to
	 * DISPOSED.
	 */
	private enum State {
		INITIAL, EXECUTING, DISPOSED
	}
}
