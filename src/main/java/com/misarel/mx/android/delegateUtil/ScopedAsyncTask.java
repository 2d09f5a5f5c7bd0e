/*
 * Runs an AsyncTask whose lifetime is bound to an ownable scope object. When the scope reports
 * destruction, the task is cancelled, and when the task finishes or is cancelled, the scope is
 * destroyed. The final AsyncTask callbacks log the step and then forward to overridable underscore
 * hooks, and the ended and cleanup steps are each guarded by a flag. The staged builder returned
 * by constructNew requires a parent scope, then a display name, then accepts an optional log
 * policy and callbacks. Its instantiate step produces an anonymous subclass that routes every hook
 * to a private snapshot of those callbacks.
 */
package com.misarel.mx.android.delegateUtil;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.misarel.mx.java.ActionOps;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScope;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.interfaces.IScopeParentable;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

import java.util.concurrent.Executor;

/**
 * An AsyncTask with an IScope specified.
 */
@TargetApi(3)
public abstract class ScopedAsyncTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult>
		implements IScopeParentable, IScopeHolder {
	
	/**
	 * Owns this task's logger and display name, and is the link through which a parent scope's
	 * destruction reaches the task.
	 */
	private final OwnableScopeObject scope;
	private final Logger logger;
	
	/**
	 * Ensures _onEnded runs at most once, even if several terminal callbacks reach onEnded.
	 */
	private boolean hasInvokedOnEnded;
	/**
	 * Ensures _onCleanup runs at most once; for builder-made tasks, this also means the delegate
	 * snapshot is cleared only once.
	 */
	private boolean hasPerformedCleanup;
	
	private static final LogPolicy DEFAULT_LOG_POLICY = LogPolicy.WARNINGS_AND_ERRORS_ONLY;
	
	/**
	 * When the scope is destroyed, for example by its parent, the callback marks the task
	 * cancelled without interrupting a running background thread. AsyncTask then delivers a
	 * cancelled callback instead of onPostExecute.
	 */
	public ScopedAsyncTask() {
		scope = OwnableScopeObject.newAssociatedWith(getClass());
		scope.getOnDestroyedEvent().addCallback(new Action() {
			@Override
			public void invoke() {
				ScopedAsyncTask.this.cancel(false);
			}
		});
		// The logger comes from the scope, so the policy set here applies to every log call this
		// class makes. The builder may replace it after construction.
		logger = scope.getLogger();
		logger.setPolicy(DEFAULT_LOG_POLICY);
	}
	
	/**
	 * Calls this() first so the scope exists before its display name is assigned.
	 */
	public ScopedAsyncTask(final String displayName) {
		this();
		scope.DisplayName.setValue(displayName);
	}
	
	/**
	 * Starts the staged builder. Each stage's return type exposes only the next allowed calls, so
	 * the scope and display name must be supplied before callbacks or instantiation.
	 */
	public static <TParams, TProgress, TResult> IDefScope<TParams, TProgress, TResult> constructNew() {
		return new Builder<TParams, TProgress, TResult>();
	}
	
	@Override
	public IScope getScope() {
		return scope;
	}
	
	@Override
	public final void setParent(IScopeHolder parent) {
		scope.setParent(parent);
	}
	
	@Override
	public final void overwriteParent(IScopeHolder newParent) {
		scope.overwriteParent(newParent);
	}
	
	@Override
	public final void clearParent() {
		scope.clearParent();
	}
	
	@Override
	protected final void onPreExecute() {
		logger.d("onPreExecute()");
		_onPreExecute();
	}
	
	@Override
	protected final TResult doInBackground(TParams... params) {
		// If the task was cancelled before the worker thread started, this returns null without
		// running the subclass work. AsyncTask then routes that null to onCancelled(result).
		if (isCancelled()) {
			return null;
		}
		
		logger.d("doInBackground(...)");
		return _doInBackground(params);
	}
	
	@Override
	protected final void onPostExecute(final TResult result) {
		// Ending runs before the result hook, so scope destruction and _onEnded precede
		// _onPostExecute. Cleanup runs last, so builder delegates are still present when
		// _onPostExecute uses them.
		onEnded();
		
		logger.d("onPostExecute(...)");
		_onPostExecute(result);
		onCleanup();
	}
	
	/**
	 * Overriding this final form suppresses AsyncTask's default forwarding to onCancelled(), so
	 * both hooks are called here explicitly. For example, cancel(true) during work leads to
	 * onEnded, then _onCancelled(result), then _onCancelled(), then onCleanup.
	 */
	@Override
	protected final void onCancelled(final TResult result) {
		onEnded();
		logger.d("onCancelled(...)");
		_onCancelled(result);
		_onCancelled();
		onCleanup();
	}
	
	@Override
	protected final void onCancelled() {
		onEnded();
		logger.d("onCancelled()");
		_onCancelled();
		onCleanup();
	}
	
	private void onEnded() {
		logger.d("onEnded(...)");
		// The scope is destroyed on every onEnded call, before the once-only guard. Its destroyed
		// callback requests cancel(false) on this same task.
		scope.destroySafe();
		
		if (hasInvokedOnEnded) {
			return;
		}
		
		hasInvokedOnEnded = true;
		_onEnded();
	}
	
	private void onCleanup() {
		if (hasPerformedCleanup) {
			return;
		}
		
		logger.d("onCleanup()");
		hasPerformedCleanup = true;
		_onCleanup();
	}
	
	//region subclass hooks
	
	protected void _onPreExecute() { }
	
	/**
	 * Runs on the worker thread; the only hook that subclasses must implement.
	 */
	protected abstract TResult _doInBackground(TParams... params);
	
	protected void _onPostExecute(final TResult result) { }
	
	protected void _onCancelled(final TResult result) { }
	
	protected void _onCancelled() { }
	
	protected void _onEnded() { }
	
	protected void _onCleanup() { }
	
	//endregion
	//region Builder
	
	public interface IDefScope<TParams, TProgress, TResult> {
		
		IDefDisplayName<TParams, TProgress, TResult> setScope(IScopeHolder scope);
		
	}
	
	public interface IDefDisplayName<TParams, TProgress, TResult> {
		
		IDefLogPolicy<TParams, TProgress, TResult> setDisplayName(String displayName);
		
	}
	
	/**
	 * Extends IDefCallbacks, so overriding the log policy is optional and callbacks or
	 * instantiation can follow the display name directly.
	 */
	public interface IDefLogPolicy<TParams, TProgress, TResult> extends IDefCallbacks<TParams, TProgress, TResult> {
		
		IDefCallbacks<TParams, TProgress, TResult> overrideLogPolicy(LogPolicy overriddenLogPolicy);
		
	}
	
	/**
	 * Extends IInstantiatable, so instantiate or instantiateAndExecuteOn can be called after any
	 * number of callback setters, including none. However, instantiate rejects a missing
	 * doInBackground callback.
	 */
	public interface IDefCallbacks<TParams, TProgress, TResult> extends IInstantiatable<TParams, TProgress, TResult> {
		
		IDefCallbacks<TParams, TProgress, TResult> setDoInBackgroundCallback(
				Func1<TParams[], TResult> doInBackgroundCallback);
		
		/**
		 * This overload and the no-argument one can both be set; on cancellation with a result,
		 * this one fires first.
		 */
		IDefCallbacks<TParams, TProgress, TResult> setOnCancelledCallback(Action1<TResult> onCancelledWithResultCallback);
		
		IDefCallbacks<TParams, TProgress, TResult> setOnCancelledCallback(Action onCancelledCallback);
		
		IDefCallbacks<TParams, TProgress, TResult> setOnEndedCallback(Action onEndedCallback);
		
		IDefCallbacks<TParams, TProgress, TResult> setOnPostConstructorCallback(
				Action1<ScopedAsyncTask<TParams, TProgress, TResult>> onPostConstructorCallback);
		
		IDefCallbacks<TParams, TProgress, TResult> setOnPostExecuteCallback(Action1<TResult> onPostExecuteCallback);
		
		IDefCallbacks<TParams, TProgress, TResult> setOnPreExecuteCallback(Action onPreExecuteCallback);
		
		IDefCallbacks<TParams, TProgress, TResult> setOnProgressUpdateCallback(Action1<TProgress[]> onProgressUpdateCallback);
		
	}
	
	public interface IInstantiatable<TParams, TProgress, TResult> {
		
		ScopedAsyncTask<TParams, TProgress, TResult> instantiate();
		
		ScopedAsyncTask<TParams, TProgress, TResult> instantiateAndExecuteOn(Executor executor, TParams... params);
		
	}
	
	/**
	 * One object implements every stage interface and returns itself, so the staging limits only
	 * the calls visible at compile time. Setters reject null and overwrite any earlier value.
	 */
	private static final class Builder<TParams, TProgress, TResult>
			implements IDefScope<TParams, TProgress, TResult>, IDefDisplayName<TParams, TProgress, TResult>,
					IDefLogPolicy<TParams, TProgress, TResult>, IDefCallbacks<TParams, TProgress, TResult> {
		
		/**
		 * Holds the callbacks collected so far; each instantiate call snapshots it rather than
		 * sharing it.
		 */
		private final DelegateRefSet<TParams, TProgress, TResult> delegateRefSet = new DelegateRefSet<>();
		private IScopeHolder scope;
		private String displayName;
		/**
		 * Null means the task keeps DEFAULT_LOG_POLICY from the constructor.
		 */
		@Nullable
		private LogPolicy overriddenLogPolicy;
		/**
		 * Kept outside the delegate set because it is used once during instantiate, not during
		 * execution.
		 */
		private Action1<ScopedAsyncTask<TParams, TProgress, TResult>> onPostConstructorCallback;
		
		public Builder() {}
		
		//region IDefScope<TParams,TProgress,TResult>
		
		@Override
		public IDefDisplayName<TParams, TProgress, TResult> setScope(IScopeHolder scope) {
			if (scope == null) {
				throw new NullArgumentException();
			}
			
			this.scope = scope;
			
			return this;
		}
		
		//endregion
		//region IDefDisplayName<TParams,TProgress,TResult>
		
		@Override
		public IDefLogPolicy<TParams, TProgress, TResult> setDisplayName(String displayName) {
			if (displayName == null) {
				throw new NullArgumentException();
			}
			
			this.displayName = displayName;
			
			return this;
		}
		
		//endregion
		//region IDefLogPolicy<TParams,TProgress,TResult>
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> overrideLogPolicy(LogPolicy overriddenLogPolicy) {
			if (overriddenLogPolicy == null) {
				throw new NullArgumentException();
			}
			
			this.overriddenLogPolicy = overriddenLogPolicy;
			
			return this;
		}
		
		//endregion
		//region IDefCallbacks<TParams,TProgress,TResult>
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> setOnPostConstructorCallback(
				Action1<ScopedAsyncTask<TParams, TProgress, TResult>> onPostConstructorCallback) {
			if (onPostConstructorCallback == null) {
				throw new NullArgumentException();
			}
			
			this.onPostConstructorCallback = onPostConstructorCallback;
			
			return this;
		}
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> setDoInBackgroundCallback(
				Func1<TParams[], TResult> doInBackgroundCallback) {
			if (doInBackgroundCallback == null) {
				throw new NullArgumentException();
			}
			
			delegateRefSet.doInBackground = doInBackgroundCallback;
			
			return this;
		}
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> setOnPreExecuteCallback(Action onPreExecuteCallback) {
			if (onPreExecuteCallback == null) {
				throw new NullArgumentException();
			}
			
			delegateRefSet.onPreExecute = onPreExecuteCallback;
			
			return this;
		}
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> setOnProgressUpdateCallback(
				Action1<TProgress[]> onProgressUpdateCallback) {
			if (onProgressUpdateCallback == null) {
				throw new NullArgumentException();
			}
			
			delegateRefSet.onProgressUpdate = onProgressUpdateCallback;
			
			return this;
		}
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> setOnEndedCallback(Action onEndedCallback) {
			if (onEndedCallback == null) {
				throw new NullArgumentException();
			}
			
			delegateRefSet.onEnded = onEndedCallback;
			
			return this;
		}
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> setOnPostExecuteCallback(
				Action1<TResult> onPostExecuteCallback) {
			if (onPostExecuteCallback == null) {
				throw new NullArgumentException();
			}
			
			delegateRefSet.onPostExecute = onPostExecuteCallback;
			
			return this;
		}
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> setOnCancelledCallback(
				Action1<TResult> onCancelledWithResultCallback) {
			if (onCancelledWithResultCallback == null) {
				throw new NullArgumentException();
			}
			
			delegateRefSet.onCancelledWithResult = onCancelledWithResultCallback;
			
			return this;
		}
		
		@Override
		public IDefCallbacks<TParams, TProgress, TResult> setOnCancelledCallback(Action onCancelledCallback) {
			if (onCancelledCallback == null) {
				throw new NullArgumentException();
			}
			
			delegateRefSet.onCancelled = onCancelledCallback;
			
			return this;
		}
		
		@Override
		public ScopedAsyncTask<TParams, TProgress, TResult> instantiate() {
			// doInBackground is the only required callback; it backs the abstract _doInBackground
			// hook.
			if (delegateRefSet.doInBackground == null) {
				throw new InvalidOperationException("delegateRefSet.doInBackground == null");
			}
			
			// The snapshot means setters called on this builder afterwards do not alter tasks
			// already built, so one builder can produce several independent tasks.
			final DelegateRefSet<TParams, TProgress, TResult> delegateRefSetCopy = new DelegateRefSet<>();
			delegateRefSetCopy.copyStateFrom(delegateRefSet);
			
			final ScopedAsyncTask<TParams, TProgress, TResult> scopedAsyncTask
					= new ScopedAsyncTask<TParams, TProgress, TResult>() {
				
				@SuppressWarnings("Convert2MethodRef")
				@Override
				protected void _onPreExecute() {
					// Optional callbacks go through invokeNullSafe because any of them may be
					// unset.
					ActionOps.invokeNullSafe(delegateRefSetCopy.onPreExecute);
				}
				
				@Override
				protected TResult _doInBackground(TParams... params) {
					// Called without a null check, because instantiate guarantees that this
					// callback is set.
					return delegateRefSetCopy.doInBackground.invoke(params);
				}
				
				@SuppressWarnings("Convert2MethodRef")
				@Override
				protected void onProgressUpdate(TProgress... values) {
					//noinspection Convert2MethodRef
					ActionOps.invokeNullSafe(delegateRefSetCopy.onProgressUpdate, values);
				}
				
				@SuppressWarnings("Convert2MethodRef")
				@Override
				protected void _onEnded() {
					ActionOps.invokeNullSafe(delegateRefSetCopy.onEnded);
				}
				
				@SuppressWarnings("Convert2MethodRef")
				@Override
				protected void _onPostExecute(TResult result) {
					//noinspection Convert2MethodRef
					ActionOps.invokeNullSafe(delegateRefSetCopy.onPostExecute, result);
				}
				
				@SuppressWarnings("Convert2MethodRef")
				@Override
				protected void _onCancelled(TResult result) {
					ActionOps.invokeNullSafe(delegateRefSetCopy.onCancelledWithResult, result);
				}
				
				@Override
				protected void _onCancelled() {
					ActionOps.invokeNullSafe(delegateRefSetCopy.onCancelled);
				}
				
				@Override
				protected void _onCleanup() {
					// Drops every callback reference once the task has ended, so the finished task
					// no longer holds what they capture.
					delegateRefSetCopy.clearAll();
				}
				
			};
			
			// Parent, name and policy are applied after construction because the anonymous
			// subclass can only use the no-argument constructor.
			scopedAsyncTask.scope.setParent(scope);
			scopedAsyncTask.scope.DisplayName.setValue(displayName);
			
			if (overriddenLogPolicy != null) {
				scopedAsyncTask.scope.getLogger().setPolicy(overriddenLogPolicy);
			}
			
			// Invoked last, so the callback receives a task whose parent, display name and log
			// policy are already applied.
			if (onPostConstructorCallback != null) {
				onPostConstructorCallback.invoke(scopedAsyncTask);
			}
			
			return scopedAsyncTask;
		}
		
		@SafeVarargs
		@Override
		public final ScopedAsyncTask<TParams, TProgress, TResult> instantiateAndExecuteOn(
				Executor executor,
				TParams... execParams) {
			// Checked before instantiate, so a null executor fails without creating a task or its
			// scope.
			if (executor == null) {
				throw new NullArgumentException("executor");
			}
			
			ScopedAsyncTask<TParams, TProgress, TResult> scopedAsyncTask = instantiate();
			// Starts the task immediately; the returned task is already running or queued on the
			// executor.
			scopedAsyncTask.executeOnExecutor(executor, execParams);
			
			return scopedAsyncTask;
		}
		
		//endregion
		
		private static final class DelegateRefSet<TParams, TProgress, TResult> {
			
			public Action onPreExecute;
			public Func1<TParams[], TResult> doInBackground;
			public Action1<TResult> onPostExecute;
			public Action onEnded;
			public Action1<TProgress[]> onProgressUpdate;
			public Action1<TResult> onCancelledWithResult;
			public Action onCancelled;
			
			public DelegateRefSet() {}
			
			/**
			 * Copies only the references, so the copy and the source share the same callback
			 * objects.
			 */
			public void copyStateFrom(DelegateRefSet<TParams, TProgress, TResult> source) {
				this.onPreExecute = source.onPreExecute;
				this.doInBackground = source.doInBackground;
				this.onPostExecute = source.onPostExecute;
				this.onEnded = source.onEnded;
				this.onProgressUpdate = source.onProgressUpdate;
				this.onCancelledWithResult = source.onCancelledWithResult;
				this.onCancelled = source.onCancelled;
			}
			
			/**
			 * Private, but still reachable from the enclosing Builder's anonymous task, because
			 * Java allows access to private members within the same top-level class.
			 */
			private void clearAll() {
				onPreExecute = null;
				doInBackground = null;
				onPostExecute = null;
				onEnded = null;
				onProgressUpdate = null;
				onCancelledWithResult = null;
				onCancelled = null;
			}
			
		}
		
	}
	
	//endregion
	
}
