/*
 * Holds one value and raises a Changed event carrying the new value whenever a set actually
 * changes it, judged by a custom equality function or ObjectOps.genericEquals. Setting has two
 * steps: handleSet stores the value and marks a notification pending, and
 * broadcastPendingChangeNotification fires it once. This split lets BatchedChange assign several
 * properties before any listener runs. An optional AccessListener can transform the value on each
 * get and rewrite the stored value before each set compares it. Logger settings and disposal are
 * passed on to the owned event.
 */
package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.LogChannel;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.interfaces.IDisposable;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.LinkedList;

public class ChangeNotifyingProperty<T> extends ScopeParentableObject<ChangeNotifyingProperty<T>>
		implements IChangeNotifyingProperty<T> {

	// --------------
	// -- Backing fields
	// --------------

	private final ActionEvent1<T>
			onChanged;

	/**
	 * The raw stored value; get may return something different while an access listener is set.
	 */
	private T value;

	private AccessListener<T> accessListener;

	/**
	 * When null, equality falls back to ObjectOps.genericEquals.
	 */
	@Nullable
	private Func2<T, T, Boolean> customValueEqualsFunc;

	// --------------
	// -- Other fields
	// --------------

	private boolean isChangeNotificationPending;

	// --------------
	// -- Constructors
	// --------------

	@Deprecated
	public ChangeNotifyingProperty() {
		// The placeholder name is built from the runtime class, so subclasses get their own label
		// until a caller names the instance.
		this.displayName.setValue("((Unnamed " + ClassOps.composeDisplayNameFor(this.getClass()) + "))");
		this.onChanged = new ActionEvent1<T>()
				.setNamespace(this.displayName)
				.setDisplayName("Changed");
	}

	@SuppressWarnings("WeakerAccess")
	public ChangeNotifyingProperty(T initialValue) {
		this.displayName.setValue("((Unnamed " + ClassOps.composeDisplayNameFor(this.getClass()) + "))");
		this.onChanged = new ActionEvent1<T>()
				.setNamespace(this.displayName)
				.setDisplayName("Changed");
		// The initial value is stored directly, with no equality check and no event.
		this.value = initialValue;
	}

	// --------------
	// -- Getter/setter
	// --------------

	/**
	 * Whether the change listeners of this property are currently being invoked.
	 */
	public boolean isNotifyingChangeListeners() {
		return this.onChanged.isBeingInvoked();
	}

	// --------------
	// -- Public configuration methods
	// --------------


	/**
	 * Associates an <code>AccessListener</code> to mediate access to the state of this class. Returns `this` for convenience.
	 *
	 * @param accessListener the access listener to associate.
	 * @return `this`, for convenience
	 */
	public final ChangeNotifyingProperty<T> setAccessListener(AccessListener<T> accessListener) {
		this._assertDisposalNotStarted();

		if (accessListener == null) {
			throw new NullArgumentException();
		}

		this.accessListener = accessListener;

		return this;
	}

	public final ChangeNotifyingProperty<T> clearAccessListener() {
		// Unlike the other configuration methods, this only requires that disposal has not ended,
		// so it may run while disposal is in progress.
		this._assertDisposalNotEnded();

		this.accessListener = null;

		return this;
	}

	/**
	 * Null is accepted and restores the default equality.
	 */
	public final ChangeNotifyingProperty<T> overrideValueEqualsFunc(Func2<T, T, Boolean> customValueEqualsFunc) {
		this._assertDisposalNotStarted();
		this.customValueEqualsFunc = customValueEqualsFunc;
		return this;
	}

	// --------------
	// -- Public getter/setter API
	// --------------


	@Override
	public final T get() {
		this._assertDisposalNotStarted();

		// The listener receives the stored value, and its result is returned without being stored.
		return this.accessListener != null ?
				this.accessListener.onBeforeGet(this.value) : this.value;
	}

	@Override
	public final void set(T proposedValue) {
		this.handleSet(proposedValue, true);
	}

	public void setNonBroadcasting(T proposedValue) {
		this.handleSet(proposedValue, false);
	}

	/**
	 * Dispatches the change notification for this property to its listeners, once. If no notification was pending, this method is a no-op.
	 */
	public final void broadcastPendingChangeNotification() {
		this._assertDisposalNotStarted();

		if (!this.isChangeNotificationPending)
			return;

		// The flag is cleared before invoking, so a nested call from a listener does not fire a
		// second time.
		this.isChangeNotificationPending = false;
		this.onChanged.invoke(this.value);
	}

	public final void dropPendingChangeNotification() {
		this._assertDisposalNotEnded();

		// Allowed during disposal, but then it leaves the flag as it is.
		if (this.hasDisposalStarted())
			return;

		this.isChangeNotificationPending = false;
	}

	// --------------
	// -- ChangeListener
	// --------------

	@Override
	public final IActionEvent1<T> getOnChangedEvent() {
		return this.onChanged;
	}

	@Deprecated
	public final int getOnChangedEventCallbackCount() {
		return this.onChanged.getCallbackCount();
	}

	public final ActionEvent1<T> __getInternalOnChangedEvent() {
		return this.onChanged;
	}

	// --------------
	// -- Overrides
	// --------------

	@Override
	protected final void onLoggerDisabled() {
		this.onChanged.disableLogger();
	}

	@Override
	protected void onLoggerPolicyChanged(LogPolicy newLoggerPolicy) {
		this.onChanged.setLoggerPolicy(newLoggerPolicy);
	}

	@Override
	protected void onLoggerChannelChanged(LogChannel newLoggerChannel) {
		this.onChanged.setLoggerChannel(newLoggerChannel);
	}

	@Override
	protected final void onDisposed() {
		// Drops references to the value, the listener and the equality function before disposing
		// the event.
		this.customValueEqualsFunc = null;
		this.value = null;
		this.accessListener = null;

		this.onChanged.dispose();
	}

	// --------------
	// -- Private utilities
	// --------------

	private boolean evaluateWhetherEquals(T value1, T value2) {
		return this.customValueEqualsFunc != null ?
				this.customValueEqualsFunc.invoke(value1, value2) : ObjectOps.genericEquals(value1, value2);
	}

	private void handleSet(T proposedValue, boolean broadcastChangeImmediately) {
		this._assertDisposalNotStarted();

		// Every set path fails while Changed listeners run, including setNonBroadcasting and
		// BatchedChange entries, so a listener cannot change the value it is being told about.
		if (this.onChanged.isBeingInvoked()) {
			throw new InvalidOperationException(
					"May not be accessed during invocation of all change-listening callbacks.");
		}

		if (this.accessListener != null) {
			// The listener may rewrite the stored value before the comparison. If it turns a
			// stored 3 into 5, setting 5 keeps 5 and raises no event.
			this.value = this.accessListener.onBeforeSet(this.value);
		}

		if (this.evaluateWhetherEquals(this.value, proposedValue)) {
			return;
		}

		this.value = proposedValue;
		// The flag stays true until it is broadcast or dropped. With broadcasting off, a later set
		// back to the old value does not clear it.
		this.isChangeNotificationPending = true;

		if (broadcastChangeImmediately) {
			this.broadcastPendingChangeNotification();
		}
	}

	/**
	 * Both hooks default to passing the value through, so an implementation overrides only the one
	 * it needs.
	 */
	public interface AccessListener<T> {
		default T onBeforeGet(T value) {
			return value;
		}

		@SuppressWarnings("SameReturnValue")
		default T onBeforeSet(T value) {
			return value;
		}
	}

	/**
	 * Assigns values to a batch of {@link ChangeNotifyingProperty} instances and broadcasts their changes only after all of them have been modified.
	 * <p>
	 * example use in lieu of {@link ChangeNotifyingProperty#set(Object)}
	 *
	 * <code>batchedChange.append(property1, value).append(property2, value2); batchedChange.commit();</code>
	 */
	@PendingTests
	public final static class BatchedChange implements IDisposable {

		private final LinkedList<Entry> entries = new LinkedList<>();

		/**
		 * Moves from Initial to Executing in commit and then to Disposed. append and commit both
		 * require Initial, so a batch commits at most once.
		 */
		private State state = State.Initial;

		private enum State {
			Initial,
			Executing,
			Disposed
		}

		public <T> BatchedChange append(final ChangeNotifyingProperty<T> property, final T proposedValue) {
			this.assertIsInInitialState();

			this.entries.addLast(new Entry(property, proposedValue));

			return this;
		}

		public void commit() {
			this.assertIsInInitialState();

			// Set before applying, so an append made during commit throws.
			this.state = State.Executing;

			// first assign all value assignments
			for (Entry entry : this.entries) {
				// All values are stored first without broadcasting. If a set throws, later entries
				// are skipped and the batch stays in Executing.
				entry.apply();
			}

			// then broadcast all changes
			for(Entry entry : this.entries){
				// Each property fires at most once even when appended twice, since its first
				// broadcast clears the flag. A property at 1 given append(p, 2) then append(p, 1)
				// still fires once with 1.
				entry.Subject.broadcastPendingChangeNotification();
			}

			this._dispose();
		}

		@Override
		public void dispose() {
			// Only an uncommitted batch is cleared here; after commit or an earlier dispose this
			// does nothing.
			if (this.state == State.Initial) {
				this._dispose();
			}
		}

		private void _dispose() {
			this.state = State.Disposed;
			this.entries.clear();
		}

		private void assertIsInInitialState() {
			if (this.state != State.Initial) {
				throw new InvalidOperationException("state != State.Initial");
			}
		}

		/**
		 * A generic constructor captures the typed value in a closure, so the raw Subject field
		 * never needs a matching type to apply it.
		 */
		private static final class Entry {

			public final ChangeNotifyingProperty Subject;
			private final Action onApply;

			public <T> Entry(final ChangeNotifyingProperty<T> subject, final T proposedValue) {
				this.Subject = subject;
				this.onApply = new Action() {
					@Override
					public void invoke() {
						// Calls the private handleSet directly, which the nested class can reach,
						// with broadcasting off.
						subject.handleSet(proposedValue, false);
					}
				};
			}

			public void apply() {
				this.onApply.invoke();
			}
		}
	}
}
