/*
 * Sends one IPC request to a list of recipient packages and passes the responses to a result
 * handler until the handler ends it or a timeout fires. The Builder checks its inputs and hands
 * them to the private constructor. The constructor creates the request object through the
 * dispatcher, subscribes to the receiver's response event and schedules the timeout, both tied to
 * this object's scope. Nothing is sent until execute, which may run only once, and responses
 * arriving before it are ignored. Destruction calls onEnded on the handler and drops the
 * dispatcher and request references.
 */
package com.misarel.sdk.androidlib.ipc.components;

import android.annotation.TargetApi;
import android.os.Build;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.refManagement.OwnableScopeObject;
import com.misarel.mx.java.time.TimeSpan;
import com.misarel.sdk.androidlib.ipc.requests.MisarelIpcRequest;
import com.misarel.sdk.androidlib.ipc.requests.MisarelIpcResponse;

import java.time.Duration;

import java.util.ArrayList;

public final class AsyncMisarelIpcRequest
		extends OwnableScopeObject {
	/* # Nested types */

	public static final class Builder {
		/* # Properties */

		private final ArrayList<String> recipientPackageNameList = new ArrayList<>();
		private MisarelIpcDispatcher ipcDispatcher;
		private MisarelIpcReceiver ipcReceiver;
		private Initializer<MisarelIpcRequest> requestInitializer;
		private ResultHandler resultHandler;
		private IScopeHolder scope;
		private TimeSpan timeout;


		/* # Methods */

		public Builder setScope(IScopeHolder scope) {
			this.scope = scope;
			return this;
		}

		/**
		 * Replaces any names set earlier rather than adding to them; a null name leaves the list
		 * empty, which build then rejects.
		 */
		public Builder setRecipientPackageName(String packageName) {
			this.recipientPackageNameList.clear();
			if (packageName != null)
				this.recipientPackageNameList.add(packageName);

			return this;
		}

		public Builder setRecipientPackageNames(Iterable<String> packageNames) {
			this.recipientPackageNameList.clear();
			if (packageNames != null)
				CollectionOps.addAllTo(this.recipientPackageNameList, packageNames);

			return this;
		}

		public Builder setIpcDispatcher(MisarelIpcDispatcher ipcDispatcher) {
			this.ipcDispatcher = ipcDispatcher;
			return this;
		}

		public Builder setIpcReceiver(MisarelIpcReceiver ipcReceiver) {
			this.ipcReceiver = ipcReceiver;
			return this;
		}

		public Builder setTimeout(TimeSpan timeout) {
			this.timeout = timeout;
			return this;
		}

		/**
		 * Converts through nanoseconds, so a Duration of 2 seconds becomes a TimeSpan of
		 * 2,000,000,000 nanoseconds; a null Duration stays null and later fails in build.
		 */
		@TargetApi(Build.VERSION_CODES.O)
		public Builder setTimeout(Duration timeout) {
			// PRECONDITION: The caller should ensure that this method is only called on OS
			//               versions that do support this. (android.os.Build.VERSION_CODES.O,
			//               or greater.)
			return this.setTimeout(timeout != null? TimeSpan.fromUnit(TimeUnit.NANOSECONDS,
			                                                          timeout.toNanos())
					: null);
		}

		public Builder setRequest(Initializer<MisarelIpcRequest> requestInitializer) {
			this.requestInitializer = requestInitializer;
			return this;
		}

		public Builder setResultHandler(ResultHandler resultHandler) {
			this.resultHandler = resultHandler;
			return this;
		}


		/**
		 * Scope and result handler are optional and everything else is required; when several are
		 * missing, the first one in this order is the one reported.
		 */
		public AsyncMisarelIpcRequest build() {
			// Do some last validation checks.
			if (this.recipientPackageNameList.isEmpty())
				throw new InvalidOperationException("No recipient package names have been " +
						"specified.");

			if (this.ipcDispatcher == null)
				throw new InvalidOperationException("IPC dispatcher had not been assigned.");

			if (this.ipcReceiver == null)
				throw new InvalidOperationException("IPC receiver had not been assigned.");

			if (this.timeout == null)
				throw new InvalidOperationException("Timeout duration had not been specified.");

			if (this.requestInitializer == null)
				throw new InvalidOperationException("IPC request-initializer had not been assigned.");

			return new AsyncMisarelIpcRequest(this.scope,
			                                this.recipientPackageNameList,
			                                this.ipcDispatcher,
			                                this.ipcReceiver,
			                                this.timeout,
			                                this.requestInitializer,
			                                this.resultHandler);
		}

		/**
		 * Because build already subscribed to responses, that subscription is in place before
		 * execute sends the requests.
		 */
		public AsyncMisarelIpcRequest buildAndExecute() {
			final AsyncMisarelIpcRequest asiReq = this.build();
			asiReq.execute();

			return asiReq;
		}
	}


	public interface ResultHandler {
		/* # Properties */

		/*
		 * # Integer parameter is the associated response index, starting from 0 for the first
		 *   response and onwards for each additional response.
		 * # Returns whether to end the request here.
		 */
		boolean onResponse(int responseIndex, MisarelIpcResponse response);


		/* # Methods */

		/* # Integer parameter is the associated response count.
		 */
		@CallSuper
		default void onTimeout(int responseCount) {
			// Splits the timeout into the two more specific hooks; an override that does not call
			// super stops them from being called.
			if (responseCount > 0)
				onTimeoutWithResponses(responseCount);
			else onTimeoutWithNoResponses();
		}

		default void onStarting() { /* EMPTY - to be overridden */ }

		default void onEnded() { /* EMPTY - to be overridden */ }

		/* # Integer parameter is the associated response count.
		 */
		default void onTimeoutWithResponses(int responseCount) { /* EMPTY - to be overridden */ }

		default void onTimeoutWithNoResponses() { /* EMPTY - to be overridden */ }
	}



	/* # Properties */

	private final ArrayList<String> recipientPackageNameList;
	private int receivedResponseCount;
	private boolean hasExecuted;
	private ResultHandler resultHandler;
	private MisarelIpcDispatcher ipcDispatcher;
	private MisarelIpcRequest associatedRequestObj;


	/* # Initialization */

	// PRECONDITION: Parameter 'timeout' should not be null.
	private AsyncMisarelIpcRequest(@Nullable IScopeHolder scope,
	                             Iterable<String> recipientPackageNames,
	                             MisarelIpcDispatcher ipcDispatcher,
	                             MisarelIpcReceiver ipcReceiver, TimeSpan timeout,
	                             Initializer<MisarelIpcRequest> requestInitializer,
	                             ResultHandler resultHandler) {
		if (scope != null) setParent(scope);

		this.recipientPackageNameList = IterableOps.toArrayList(recipientPackageNames);

		this.ipcDispatcher = ipcDispatcher;
		// The request object, and with it its request code, is fixed here at construction, before
		// execute, so the response filter below can match on it.
		this.associatedRequestObj = ipcDispatcher.instantiateNewRequest(requestInitializer);

		ipcReceiver.OnResponseReceived.addScopedCallback(this, (Action1<MisarelIpcResponse>) response -> {
			// Responses that arrive before execute are dropped, and the request code check ignores
			// replies to other requests that share this receiver.
			if (!this.hasExecuted) return;

			if (!response.requestCodeEquals(this.associatedRequestObj.getRequestCode()))
				return;

			final ResultHandler _resultHandler = this.resultHandler;

			if (_resultHandler == null)
				return;

			// The post-increment gives the first response index 0 and the next index 1. Returning
			// true ends the request through destroySafe, which calls onEnded.
			if (_resultHandler.onResponse(this.receivedResponseCount++, response))
				this.destroySafe();
		});

		// Runs on the main thread once the timeout has passed, whether or not execute was called,
		// and reports how many responses arrived; for example, after two responses the default
		// onTimeout calls onTimeoutWithResponses(2).
		HandlerOps.invokeScopedOnMainThreadAfterDelay(this, timeout, () -> {
			final ResultHandler _resultHandler = this.resultHandler;

			if (_resultHandler != null)
				_resultHandler.onTimeout(this.receivedResponseCount);

			this.destroySafe();
		});
	}


	/* # Methods */

	public AsyncMisarelIpcRequest setResultHandler(ResultHandler resultHandler) {
		// Allowed only before execute, because execute has already called onStarting on the
		// handler that was set then.
		this._assertDisposalNotStarted();

		if (this.hasExecuted)
			throw new InvalidOperationException("Cannot assign result handler after execution " +
					"had already been initiated.");

		this.resultHandler = resultHandler;
		return this;
	}

	public void execute() {
		this._assertDisposalNotStarted();

		if (this.hasExecuted)
			throw new InvalidOperationException("Had already been executed.");

		// Set before dispatching so that responses arriving during the loop below are accepted.
		this.hasExecuted = true;

		if (this.resultHandler != null)
			this.resultHandler.onStarting();

		// Dispatches once per recipient, each time with the same request object and request code,
		// so responses from every package reach this one handler.
		for (String packageName : this.recipientPackageNameList)
			this.ipcDispatcher.dispatchRequest(packageName, this.associatedRequestObj);
	}


	@Override
	protected void onDestroyStarting() {
		// The handler is cleared after onEnded so that it runs at most once. The pending callbacks
		// read resultHandler into a local and check it for null, so they do nothing afterward.
		if (this.resultHandler != null) {
			this.resultHandler.onEnded();
			this.resultHandler = null;
		}

		this.ipcDispatcher = null;
		this.associatedRequestObj = null;
	}
}
