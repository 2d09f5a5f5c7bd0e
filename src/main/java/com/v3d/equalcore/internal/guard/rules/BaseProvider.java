/*
 * Holds what every guard provider shares: the application context, a typed settings model and the
 * GuardAlertListener that is told about changes. Subclasses supply identity (type, priority,
 * name), report their state and implement start, stop, configuration changes and the protection
 * check.
 */
package com.v3d.equalcore.internal.guard.rules;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.config.guard.GuardAlertListener;
import com.v3d.equalcore.internal.manager.guard.settings.model.SettingsModel;

public abstract class BaseProvider<C extends SettingsModel>
{
	@NonNull
	private final C settings;

	@NonNull
	private final Context context;

	@NonNull
	protected GuardAlertListener protectionManager;

	protected boolean enabled;

	/**
	 * Package-private, so only subclasses in this package can call it; the application context is
	 * stored rather than the given one, so a provider does not keep a shorter-lived context alive.
	 */
	BaseProvider(@NonNull Context context, @NonNull GuardAlertListener protectionManager, @NonNull C settings) {
		this.context = context.getApplicationContext();
		this.protectionManager = protectionManager;
		this.settings = settings;
	}

	@NonNull
	public C getSettings() {
		return settings;
	}

	@NonNull
	public Context getContext() {
		return context;
	}

	public abstract int alertConfigChange();

	public abstract int getProviderType();

	public abstract int getPriority();

	public abstract String getName();

	public abstract int getState();

	public abstract boolean isProtectionRequired();

	public abstract int start();

	public abstract void stop();
}
