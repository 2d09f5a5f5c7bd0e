package com.misarel.mx.android.environmentUtil;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.misarel.mx.android.serializationUtil.IntentExtrasPropertyBase;
import com.misarel.mx.java.StrictHashSet;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IReturnsSelf;

import java.io.Serializable;

/**
 * Base class for Intent builders.
 * @param <TSelf> The explicit type of this object.
 */
public abstract class AbstractIntentBuilder<TSelf extends AbstractIntentBuilder>
		implements IReturnsSelf<TSelf> {
	/**
	 * Mutated in place by every setter. build() returns this same object.
	 */
	protected final Intent InstancePrototype;
	protected final Context PackageContext;
	/**
	 * Tracks keys set through either setExtra overload. Extras written through accessIntent are
	 * not tracked.
	 */
	private final StrictHashSet<String> extrasKeySet;
	private boolean hadBeenBuilt;

	public AbstractIntentBuilder(Context packageContext) {
		this.InstancePrototype = new Intent();
		this.extrasKeySet = new StrictHashSet<>();
		if (packageContext == null)
			throw new NullArgumentException("packageContext");
		this.PackageContext = packageContext;
	}

	/**
	 * Assign a serializable value to be transferred under the provided key.
	 * Only one item can be assigned under each key.
	 * @param key A string key.
	 * @param value Any value that implements Serializable.
	 * @return This instance.
	 */
	public final TSelf setExtra(String key, Serializable value) {
		// A duplicate key throws before anything is written, so the key set and the Intent stay in
		// step.
		if (extrasKeySet.contains(key))
			throw new InvalidOperationException("Already assigned an extra with key '" + key + "'.");

		extrasKeySet.add(key);
		InstancePrototype.putExtra(key, value);
		return self();
	}

	/**
	 * Assign a value to be transferred under the provided transfer-property.
	 * Only one item can be assigned under each key.
	 * @param property A transfer-property that details the identification-key and the way the value is transferred.
	 * @param value An object that matches the property-expected value type.
	 * @return This instance.
	 */
	public final <T, U> TSelf setExtra(IntentExtrasPropertyBase<T, U> property, T value) {
		if (extrasKeySet.contains(property.Key))
			throw new InvalidOperationException("Already assigned an extra with key '" + property.Key + "'.");

		extrasKeySet.add(property.Key);
		property.putIn(InstancePrototype, value);
		return self();
	}

	/**
	 * Gives the handler direct access to the Intent, bypassing the duplicate-key tracking.
	 */
	public final TSelf accessIntent(Action1<Intent> handler) {
		handler.invoke(InstancePrototype);
		return self();
	}

	public final Intent build() {
		// Only one build is allowed; a second call throws.
		if (hadBeenBuilt)
			throw new InvalidOperationException("hadBeenBuilt == true");

		// The hook runs before the flag is set, so if validation throws, the builder can be fixed
		// and built again.
		onBeforeBuild();
		hadBeenBuilt = true;
		// Setters do not check hadBeenBuilt, so calling them later changes this returned Intent.
		return InstancePrototype;
	}

	/**
	 * Build a PendingIntent that wraps the built Intent.
	 * @param requestCode Request-code for the PendingIntent.
	 * @param flags Flags for the PendingIntent.
	 * @return The PendingIntent that holds this instance's underlying Intent.
	 */
	public abstract PendingIntent buildAsPendingIntent(int requestCode, int flags);

	/**
	 * Default does nothing. Subclasses may throw here to refuse the build.
	 */
	protected void onBeforeBuild() {
	}
}
