package com.misarel.mx.android.environmentUtil.permissions;

import android.content.Context;
import android.os.Process;

import androidx.annotation.Nullable;

import com.misarel.mx.android.AndroidThreadOps;
import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.android.PermissionOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

/**
 * Change events always fire on the main thread, and only when checkPermissionNow differs from the
 * last broadcast value.
 */
public abstract class PermissionStateProperty extends OwnableScopeObject
    implements IChangeNotifyingReadableProperty<Boolean> {

  private final ActionEvent1<Boolean> onChangedEvent;
  private final Runnable schedulingHandler;
  private final Object refreshReschedulingLock;
  private final String opstr;
  private Boolean lastBroadcastedValue;
  private Context context;
  private boolean isRefreshPending;

  public PermissionStateProperty(Context context) {
    if (context == null) { throw new NullArgumentException("context"); }

    // Runs during the base constructor, before subclass fields are set, so overrides must not read
    // instance state.
    this.opstr = getApiLevelCheckedOpstr();

    this.onChangedEvent = new ActionEvent1<Boolean>()
        .setParent(this)
        .setDisplayName("onChangedEvent");

    this.refreshReschedulingLock = new Object();

    this.schedulingHandler = () -> {
      _Log.v("Refreshing internal value...");

      synchronized(refreshReschedulingLock) {//this lock is probably unnecessary since this should always run from the main thread, but still, consider thread issues---low priority...
        isRefreshPending = false;
      }

      // The pending flag is already cleared and this runs on the main thread, so this call
      // broadcasts instead of posting again.
      handleRefreshRescheduling(/*isDuringValueGetCall:*/false);
    };

    // Must be set before the next call, which may broadcast synchronously and pass context to
    // checkPermissionNow.
    this.context = context;

    handleRefreshRescheduling(/*isDuringValueGetCall:*/false);

    if (opstr != null) {
      // With a null opstr no change callback exists; changes then surface only through
      // construction or get().
      PermissionOps.addScopedOnChangedCallback(this, context, opstr,  () -> {
        _Log.d(StringOps.formatCSharpStyle(
            "(On-permission-change callback invoked for '{0}' " +
                "(current value: {1} --- checkPermissionNow(...): {2}).", opstr,
            ContextOps.getAppOpsManagerFrom(context).
                checkOpNoThrow(opstr, Process.myUid(), context.getPackageName()),
            checkPermissionNow(context))
        );

        handleRefreshRescheduling(/*isDuringValueGetCall:*/false);
      });
    }
  }

  @Override
  public final Boolean get() {
    // Only schedules a broadcast, so listeners never run inside get(). The return value is the
    // live one, not lastBroadcastedValue.
    handleRefreshRescheduling(/*isDuringValueGetCall:*/true);
    return checkPermissionNow(context);
  }

  @Override
  public final IActionEvent1<Boolean> getOnChangedEvent() {
    return onChangedEvent;
  }

  @Override protected final void onDestroyStarting() {
    context = null;
  }

  private void onValueChangeBroadcastPrompt() {
    final Context currentContext = context;
    if (currentContext == null) { return; }
    final boolean newValue = checkPermissionNow(currentContext);

    // lastBroadcastedValue starts null; only a value that differs from the last broadcast one is
    // sent.
    if (ObjectOps.genericEquals(lastBroadcastedValue, newValue)) {
      return;
    }

    lastBroadcastedValue = newValue;

    onChangedEvent.invoke(newValue);
  }

  /**
   * @param isDuringValueGetCall
   *  True iff this method is being invoked by the property's get method.
   *  In that case, as well as when called off the main thread, the
   *  change broadcast is deferred to the main thread; otherwise it
   *  happens synchronously. Only one deferred refresh is pending at a time.
   */
  @SuppressWarnings("ConstantConditions")
  private void handleRefreshRescheduling(boolean isDuringValueGetCall) {
    synchronized(refreshReschedulingLock) {
      // An already posted refresh will re-read the value, so further requests collapse into it.
      if (isRefreshPending) {
        return;
      }

      if (AndroidThreadOps.isOnMain() && !isDuringValueGetCall) {
        //fall through.
      } else {
        isRefreshPending = true;

        HandlerOps.postToMain(schedulingHandler);
        return;
      }
    }

    // Runs outside the lock, so listeners can re-enter this object without holding
    // refreshReschedulingLock.
    onValueChangeBroadcastPrompt();
  }

  protected abstract boolean checkPermissionNow(Context context);

  /**
   * @return
   *  The app-op string whose changes are watched if the API level
   *  supports it; 'null' otherwise.
   */
  @Nullable
  protected abstract String getApiLevelCheckedOpstr();
}
