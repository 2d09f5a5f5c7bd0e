/*
 * Runs a foreground service whose notification is described by a NotificationSpecs held as a clone
 * taken in the constructor. onCreate registers the notification channel on API 26 and later, and
 * onStartCommand builds the notification from the specs on every start and promotes the service to
 * the foreground before deferring to the superclass. onDestroy lets the superclass tear down, then
 * removes the notification. Binding is not offered: onBind returns null.
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.misarel.mx.android.StringWrapper;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.miscUtil.AbstractCloneable;

import java.util.ArrayList;

/**
 * Abstract foreground service base, encapsulates basic notification service behavior.
 * @see NotificationSpecs
 */
public abstract class AbstractNotificationService
						extends AbstractScopedService {
	/**
	 * Read by onCreate and onStartCommand but never reassigned or mutated by this class.
	 */
	private final NotificationSpecs notifSpecs;

	public AbstractNotificationService(NotificationSpecs notifSpecs) {
		// A null notifSpecs throws NullPointerException here on clone(), not a
		// NullArgumentException.
		this.notifSpecs = notifSpecs.clone();
	}

	public AbstractNotificationService(Initializer<NotificationSpecs> notifSpecsInitializer) {
		// The initializer fills a fresh NotificationSpecs, and the result is cloned again by the
		// other constructor.
		this(notifSpecsInitializer.initialize(new NotificationSpecs()));
	}

	@CallSuper
	@Override
	public void onCreate() {
		_Log.d("onCreate()");

		super.onCreate();

		// The channel must exist before startForeground posts to it; its importance is LOW when
		// lowProfile is true and DEFAULT otherwise.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			ContextExt.getNotificationManagerExt().createChannel(
							notifSpecs.channelId, notifSpecs.channelName,
							notifSpecs.evaluateImportance().ConstValue,
							notifSpecs.channelInitializer);
		}
	}

	@CallSuper
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_Log.d("onStartCommand()");

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// instanceIconResId is unboxed here, so leaving it null throws NullPointerException.
		builder.setSmallIcon(notifSpecs.instanceIconResId);
		builder.setAutoCancel(false);
		// In low-profile mode the body goes into a BigTextStyle so the expanded notification shows
		// the whole text; a null header leaves the title unset in either mode.
		if (notifSpecs.lowProfile) {
			final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(notifSpecs.instanceBodyText);
			if (notifSpecs.instanceHeaderText != null)
				style.setBigContentTitle(notifSpecs.instanceHeaderText);
			builder.setStyle(style);
		} else {
			builder.setContentText(notifSpecs.instanceBodyText);
			if (notifSpecs.instanceHeaderText != null)
				builder.setContentTitle(notifSpecs.instanceHeaderText);
		}
		if (notifSpecs.instanceContentIntent != null)
			builder.setContentIntent(notifSpecs.instanceContentIntent);

		// From API 26 importance comes from the channel, so only the channel id is set; older
		// versions get the same importance value as the priority.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			builder.setChannelId(notifSpecs.channelId);
		else
			builder.setPriority(notifSpecs.evaluateImportance().ConstValue);

		// The null check on iconId matters because the first constructor unboxes it; action text
		// is resolved against this service as the Context.
		for (final NotificationSpecs.Action action : notifSpecs.getActions())
			builder.addAction(action.iconId != null
							  ? new NotificationCompat.Action(action.iconId, action.text.toValue(this), action.pendingIntent)
							  : new NotificationCompat.Action(null, action.text.toValue(this), action.pendingIntent));

		// Runs after every other builder setting, so it can override any of them.
		if (notifSpecs.builderInitializer != null)
			notifSpecs.builderInitializer.initialize(builder);

		_Log.d("onStartCommand() -- BEFORE calling 'startForeground(...)'");

		// instanceId is unboxed, so a null id throws NullPointerException before the service goes
		// foreground.
		startForeground(notifSpecs.instanceId, builder.build());

		_Log.d("onStartCommand() -- AFTER calling 'startForeground(...)'");

		// The superclass result decides the restart behavior of the service.
		return super.onStartCommand(intent, flags, startId);
	}

	@CallSuper
	@Override
	public void onDestroy() {
		_Log.d("onDestroy()");

		super.onDestroy();
		// The true argument removes the notification as well as leaving the foreground state.
		stopForeground(true);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Mutable configuration holder that maintains state to display an instance of a notification with.
	 */
	public static final class NotificationSpecs
							extends AbstractCloneable<NotificationSpecs> {
		/**
		 * Stays null until acquireActionList first creates it.
		 */
		private ArrayList<Action> actionList;

		//region Basic config
		@DrawableRes
		public Integer instanceIconResId;
		@Nullable
		public String instanceHeaderText;
		public String instanceBodyText;
		public PendingIntent instanceContentIntent;
		public Integer instanceId;
		//endregion

		//region Specific config
		public Boolean lowProfile = true;

		//region Channel config
		public String channelId, channelName;
		@TargetApi(26)
		public Initializer<NotificationChannel> channelInitializer;
		//endregion

		public Initializer<NotificationCompat.Builder> builderInitializer;
		//endregion

		//region Construction
		public NotificationSpecs() {
		}

		public NotificationSpecs(Initializer<NotificationSpecs> initializer) {
			initializer.initialize(this);
		}
		//endregion

		//region Operations
		public Iterable<Action> getActions() {
			return acquireActionList();
		}

		public NotificationImportance evaluateImportance() {
			// lowProfile is a Boolean, so setting it to null makes this unboxing throw
			// NullPointerException.
			return lowProfile ? NotificationImportance.LOW : NotificationImportance.DEFAULT;
		}

		public void addAction(Action arg) {
			if (arg == null)
				throw new NullArgumentException("arg");

			acquireActionList().add(arg);
		}

		public void addAction(Initializer<Action> actionInitializer) {
			addAction(actionInitializer.initializeNewInstance(Action.class));
		}
		//endregion

		//region Cloning behavior
		@Override
		protected void onModifyNewClone(NotificationSpecs newClone) {
			// Each Action is cloned into a new list so the clone and the original never share
			// Action objects; a null list stays null.
			if (actionList != null) {
				newClone.actionList = new ArrayList<>();
				for (final Action action : actionList)
					newClone.actionList.add(action.clone());
			} else {
				newClone.actionList = null;
			}
		}
		//endregion

		private ArrayList<Action> acquireActionList() {
			if (actionList == null)
				actionList = new ArrayList<>();
			return actionList;
		}

		public static final class Action
							extends AbstractCloneable<Action> {
			@DrawableRes
			@Nullable
			public Integer iconId;
			public PendingIntent pendingIntent;
			public StringWrapper text;
		}
	} //end struct NotificationSpecs
}
