/*
 * Mixin that gives any implementer supplying ctx() a set of default helpers for resources,
 * broadcasts, services, restarts, activity launching and system managers. Almost every method
 * delegates to ContextOps or a platform API with the context that ctx() returns. The get...Ext
 * methods return method references to the matching get...Manager, so the extension object fetches
 * the manager again each time it uses it. The builder factories pass the context on to a fresh
 * builder for each call.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.interfaces.IScopeHolder;

public interface ContextExtensions {

  /**
   * The only abstract member, and the context every default method uses.
   */
  Context ctx();

  default boolean isDebuggable() {
    return ContextOps.isDebuggable(ctx());
  }

  default void throwIfDebugBuild(RuntimeException ex) {
    ContextOps.throwIfDebugBuild(ctx(), ex);
  }

  default String getStringRes(@StringRes int resId) {
    return ContextOps.getStringResFrom(ctx(), resId);
  }

  @ColorInt
  default int getColorRes(@ColorRes int resId) {
    return ContextOps.getColorResFrom(ctx(), resId);
  }

  default float getFloatRes(@DimenRes int resId) {
    return ContextOps.getFloatResFrom(ctx(), resId);
  }

  default float getDimensRes(@DimenRes int resId) {
    return ContextOps.getDimenResFrom(ctx(), resId);
  }

  default <T extends ViewGroup> T inflateLayout(@LayoutRes int resId) {
    return ContextOps.inflateFrom(ctx(), resId);
  }

  default String loadTextAsset(String name) {
    return ContextOps.loadTextAssetFrom(ctx(), name);
  }

  default boolean isPermissionGranted(String permissionResId) {
    return ContextOps.isPermissionGrantedFor(ctx(), permissionResId);
  }


  /**
   * Goes through LocalBroadcastManager, so only receivers registered with it inside this process
   * get the intent.
   */
  default void sendBroadcastLocal(Intent intent) {
    LocalBroadcastManager.getInstance(ctx()).sendBroadcast(intent);
  }

  /**
   * Sent through the context as a normal system broadcast, which other apps can also receive.
   */
  default void sendBroadcastGlobal(Intent intent) {
    ctx().sendBroadcast(intent);
  }


  default void startForegroundCompatService(Class<? extends Service> cls) {
    ContextOps.startForegroundCompatServiceFrom(ctx(), cls);
  }

  default void stopService(Class<? extends Service> cls) {
    ContextOps.stopServiceFrom(ctx(), cls);
  }

  default void forceApplicationRestart(boolean isCrashResponse,
                                       Action1<Context> requestRestartInitiation) {
    ContextOps.forceApplicationRestart(ctx(),
        isCrashResponse, requestRestartInitiation);
  }

  default void forceFullApplicationRestart(@Nullable
                                               ContextOps.ApplicationRestartOptions options) {
    ContextOps.forceFullApplicationRestart(ctx(), options);
  }

  default void forceFullApplicationRestart(@Nullable
                                               ContextOps.ApplicationRestartOptions options,
                                           Intent launchIntent) {
    ContextOps.forceFullApplicationRestart(ctx(), options, launchIntent);
  }

  /**
   * Returns the raw base type, so chained calls on the result lose the generic self type.
   */
  default BroadcastReceiverBuilderBase newBroadcastReceiverBuilder() {
    return new BroadcastReceiverBuilder(ctx());
  }

  default ImplicitBroadcastIntentBuilder newImplicitBroadcastIntentBuilder() {
    return new ImplicitBroadcastIntentBuilder(ctx());
  }

  default ExplicitBroadcastIntentBuilder newExplicitBroadcastIntentBuilder() {
    return new ExplicitBroadcastIntentBuilder(ctx());
  }

  default ActivityIntentBuilder newActivityIntentBuilder() {
    return new ActivityIntentBuilder(ctx());
  }

  /**
   * Builds an explicit activity intent for the class and starts it at once.
   */
  default void startActivity(Class<? extends Activity> activityType) {
    newActivityIntentBuilder().setClass(activityType).start();
  }

  /**
   * Same as startActivity, with the inNewTask step added before starting.
   */
  default void startActivityInNewTask(Class<? extends Activity> activityType) {
    newActivityIntentBuilder().setClass(activityType).inNewTask().start();
  }

  /**
   * Flags are passed through unchanged; on Android 12 and later the platform requires them to
   * include either FLAG_IMMUTABLE or FLAG_MUTABLE.
   */
  default PendingIntent asPendingActivityIntent(
      Intent activityIntent, int requestCode, int flags) {
    return PendingIntent.getActivity(
        ctx(), requestCode, activityIntent, flags);
  }

  /**
   * Receives the scope that the registration is tied to, together with the receiver and filter it
   * passes on.
   */
  default void registerScopedReceiver(IScopeHolder scope,
                                      BroadcastReceiver receiver,
                                      IntentFilter filter) {
    ContextOps.registerScopedReceiver(ctx(), scope,
        receiver, filter);
  }

  default ActivityManager getActivityManager() {
    return ContextOps.getActivityManagerFrom(ctx());
  }

  /**
   * Works because ActivityManagerExtensions has a single abstract method; the reference calls
   * getActivityManager again on every use.
   */
  default ActivityManagerExtensions getActivityManagerExt() {
    return this::getActivityManager;
  }

  default AlarmManager getAlarmManager() {
    return ContextOps.getAlarmManagerFrom(ctx());
  }

  default AlarmManagerExtensions getAlarmManagerExt() {
    return this::getAlarmManager;
  }

  default ClipboardManager getClipboardManager() {
    return ContextOps.getClipboardManagerFrom(ctx());
  }

  /**
   * Gives the same wrapper as ClipboardManagerExtensions.from(ctx()), but fetches the manager
   * lazily on each cm() call.
   */
  default ClipboardManagerExtensions getClipboardManagerExt() {
    return this::getClipboardManager;
  }

  default TelephonyManager getTelephonyManager() {
    return ContextOps.getTelephonyManagerFrom(ctx());
  }

  default TelephonyManagerExtensions getTelephonyManagerExt() {
    return this::getTelephonyManager;
  }

  default KeyguardManager getKeyguardManager() {
    return ContextOps.getKeyguardManagerFrom(ctx());
  }

  default KeyguardManagerExtensions getKeyguardManagerExt() {
    return this::getKeyguardManager;
  }

  default NotificationManager getNotificationManager() {
    return ContextOps.getNotificationManagerFrom(ctx());
  }

  default NotificationManagerExtensions getNotificationManagerExt() {
    return this::getNotificationManager;
  }

  default WindowManager getWindowManager() {
    return ContextOps.getWindowManagerFrom(ctx());
  }

  default WindowManagerExtensions getWindowManagerExt() {
    return this::getWindowManager;
  }

  /**
   * Asks the keyguard extension for the lock-screen state and reduces it to a yes or no for
   * presence.
   */
  default boolean isSystemLockScreenPresent() {
    return getKeyguardManagerExt()
        .evaluateSystemLockScreenState()
        .impliesPresence();
  }

}
