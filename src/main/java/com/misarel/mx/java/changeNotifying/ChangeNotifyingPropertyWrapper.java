package com.misarel.mx.java.changeNotifying;

import com.misarel.mx.java.ScopeParentableObject;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.markerAnnotations.Nullable;

/**
 * A change notifying property wrapper that supports transformation, allowing the storage of a different data type than the data type reported by the property.
 *
 * @param <TSelf>     recurring type of the class being derived.
 * @param <TExternal> the data type of the property, as communicated between the wrapped instance and its callers.
 * @param <TInternal> the data type of the payload, as communicated to its extender.
 */
public abstract class ChangeNotifyingPropertyWrapper<TSelf extends ChangeNotifyingPropertyWrapper, TExternal, TInternal>
		extends ScopeParentableObject<TSelf> {

	// --------------
	// -- Backing fields
	// --------------

	private ChangeNotifyingProperty<TInternal>
			internalProperty;

	private ActionEvent1<TExternal> onChanged;

	// --------------
	// -- Other fields
	// --------------

	private boolean isFullyInitialized;

	/**
	 * Must be called once by the inheriting class during its construction.
	 */
	@SuppressWarnings("unused")
	protected final void onAfterConstructor() {
		this._onAfterConstructor(false, null);
	}

	@SuppressWarnings("unused")
	protected final void onAfterConstructor(TExternal initialValue) {
		this._onAfterConstructor(true, initialValue);
	}

	// --------------
	// -- Protected API is provided for use within inherting class
	// --------------

	protected final TExternal _get() {
		this._assertDisposalNotStarted();
		this.assertIsFullyInitialized();

		// Every read goes through internalToExternal, so the conversion must accept whatever the
		// internal property holds. That includes null when no initial value was given.
		return internalToExternal(this.internalProperty.get());
	}

	protected final void _set(TExternal value) {
		this._assertDisposalNotStarted();
		this.assertIsFullyInitialized();

		// Equality is checked on the internal form. Two external values that map to the same
		// internal value fire no change.
		this.internalProperty.set(
				externalToInternal(value));
	}

	protected final IActionEvent1<TExternal> _getOnChangedEvent() {
		this._assertDisposalNotStarted();
		this.assertIsFullyInitialized();

		return this.onChanged;
	}

	// --------------
	// -- Object implementation: disposal
	// --------------

	@Override
	protected final void onDisposed() {
		// Before onAfterConstructor both members are null, so they are disposed only once
		// initialized. _onDisposed runs in either case.
		if (this.isFullyInitialized) {
			this.onChanged.dispose();
			this.internalProperty.dispose();
		}

		this._onDisposed();
	}

	// --------------
	// -- Private utilities
	// --------------

	private void _onAfterConstructor(boolean hasInitialValue, @Nullable TExternal initialValue) {
		this._assertDisposalNotStarted();

		if (this.isFullyInitialized) {
			throw new FailsafeException("'onAfterConstructor()' had already been called for this instance.");
		}

		// Set before the members are built. A second call throws FailsafeException.
		this.isFullyInitialized = true;

		this.onChanged = new ActionEvent1<TExternal>()
				.setNamespace(this.displayName)
				.setDisplayName("Changed");

		if (hasInitialValue) {
			// The initial value goes through the constructor, so it fires no change event.
			this.internalProperty = new ChangeNotifyingProperty<TInternal>(externalToInternal(initialValue));
		} else {
			this.internalProperty = new ChangeNotifyingProperty<TInternal>();
		}

		this.internalProperty.setNamespace(this.displayName);
		this.internalProperty.setDisplayName("internalProperty");
		this.internalProperty.disableLogger();
		// Forwards every internal change as its converted external value, so subscribers to the
		// wrapper never see TInternal.
		this.internalProperty.getOnChangedEvent()
				.addCallback(new Action1<TInternal>() {
					@Override
					public void invoke(TInternal payload) {
						ChangeNotifyingPropertyWrapper.this.onChanged.invoke(internalToExternal(payload));
					}
				});
	}

	private void assertIsFullyInitialized() {
		if (!this.isFullyInitialized) {
			throw new InvalidOperationException("!isFullyInitialized");
		}
	}

	// --------------
	// -- Methods expected to be overridden (if feature is needed)
	// --------------

	/**
	 * Called when this instance is disposed.
	 */
	protected void _onDisposed() {
		// do nothing
	}

	// --------------
	// -- Methods to be implemented by inheriting class
	// --------------

	protected abstract TInternal externalToInternal(TExternal value);

	protected abstract TExternal internalToExternal(TInternal value);
}
