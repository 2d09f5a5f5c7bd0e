/*
 * Builds an Intent that starts an Activity, either directly, for a result, or wrapped in a
 * PendingIntent. Each of these paths calls build(), which throws on a second call, so a builder
 * serves exactly one of them. build() also rejects the Intent through onBeforeBuild unless
 * setClass or setAction ran first.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.misarel.mx.java.exceptions.InvalidOperationException;

/**
 * Base class for builders of Intents that start an Activity.
 * Either an Activity class or an intent action must be set before building.
 *
 * @param <TSelf> The explicit type of this object.
 */
public abstract class ActivityIntentBuilderBase<TSelf extends ActivityIntentBuilderBase>
					extends AbstractIntentBuilder<TSelf> {
	private boolean isClassOrActionSet;

	public ActivityIntentBuilderBase(Context packageContext) {
		super(packageContext);
		// Starting an Activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, so services and application contexts get it by default.
		if (!Activity.class.isAssignableFrom(packageContext.getClass()))
			inNewTask();
	}

	public final TSelf addFlags(int flags) {
		InstancePrototype.addFlags(flags);
		return self();
	}

	public final TSelf addFlagsNullable(@Nullable Integer flags) {
		return flags != null ? addFlags(flags) : self();
	}

	public final TSelf inNewTask() {
		return addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	public final PendingIntent buildAsPendingIntent(int requestCode, int flags) {
		return PendingIntent.getActivity(PackageContext, requestCode, build(), flags);
	}

	public final void start() {
		final Intent intent = build();
		// Runs after build() has validated the Intent and before the Activity is launched.
		onBeforeStart();
		PackageContext.startActivity(intent);
	}

	public final void startForResult(int requestCode) {
		// Only an Activity can receive the result, so any other Context is refused before the
		// Intent is built.
		if (!(PackageContext instanceof Activity))
			throw new InvalidOperationException("Provided Context is not an instance of Activity.");

		((Activity) PackageContext).startActivityForResult(build(), requestCode);
	}

	protected TSelf setClass(Class<? extends Activity> cls) {
		InstancePrototype.setClass(PackageContext, cls);
		isClassOrActionSet = true;
		return self();
	}

	protected TSelf setAction(String action) {
		InstancePrototype.setAction(action);
		isClassOrActionSet = true;
		return self();
	}

	@CallSuper
	@Override
	protected void onBeforeBuild() {
		// Runs before build() marks the builder as built, so after this throws, the builder can
		// still be fixed and built again.
		if (!isClassOrActionSet)
			throw new InvalidOperationException("Neither an Activity class or an intent action had been set.");
	}

	protected void onBeforeStart() {
	}
}
