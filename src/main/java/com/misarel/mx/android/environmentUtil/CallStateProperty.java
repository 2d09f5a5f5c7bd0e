/*
 * Holds the last known call state as a change-notifying property and turns each change into one of
 * three events: Idle, Ringing or Offhook. The constructor creates the property and the events
 * under this scope, then subscribes a re-evaluation step to changes in phone-state read permission
 * and in the debug OR expression. It runs that step once at the end so the state is evaluated from
 * the start. The public fields expose read-only or subscribe-only views, and the private fields
 * keep the writable and invokable objects.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.Context;

import com.misarel.mx.android.environmentUtil.permissions.PhoneStateReadPermissionStateProperty;
import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.evaluationUtil.DynamicMultiExpressionOR;
import com.misarel.mx.java.evaluationUtil.IDynamicMultiExpressionOR;
import com.misarel.mx.java.eventUtil.ActionEvent;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IScopeHolder;
import com.misarel.mx.java.refManagement.ScopeObject;

@Deprecated
public final class CallStateProperty extends ScopeObject {

  private static final boolean tempWorkaround_DISABLE_FUNCTIONALITY = true;

  public CallStateProperty(IScopeHolder parent, Context context) {
    setParent(parent);
    this.context = context;
    phoneStateReadPermissionStateProperty = new PhoneStateReadPermissionStateProperty(context);

    // Starts at UNKNOWN until an evaluation sets a real state.
    lastKnownState = new ChangeNotifyingProperty<>(CallState.UNKNOWN);
    LastKnownState = lastKnownState
        .setParent(this)
        .setDisplayName("LastKnownState");

    onIdle = new ActionEvent()
        .setParent(this)
        .setDisplayName("Idle");
    Idle = onIdle;
    onRinging = new ActionEvent()
        .setParent(this)
        .setDisplayName("Ringing");
    Ringing = onRinging;
    onOffhook = new ActionEvent()
        .setParent(this)
        .setDisplayName("Offhook");
    Offhook = onOffhook;

    debugUtil_ForceToRinging = (IDynamicMultiExpressionOR<?>) new DynamicMultiExpressionOR()
        .setParent(this)
        .setDisplayName("debugUtil_ForceToRinging");

    phoneStateReadPermissionStateProperty.addOnChangedEventCallback(value -> {
      handleLastKnownStateUpdate();
    });
    // Subscribed before the first evaluation, so any state that evaluation sets already reaches
    // the events.
    lastKnownState.addOnChangedEventCallback(this::onLastKnownStatePropertyValueChanged);
    debugUtil_ForceToRinging.addOnOutputChangedCallback(value -> {
      handleLastKnownStateUpdate();
    });

    // Runs only after all subscriptions exist, so the initial evaluation takes the same path as
    // any later change.
    handleLastKnownStateUpdate();
  }

  /**
   * Fires exactly one event per state change; UNKNOWN has no event and falls to the default
   * branch, which logs a stack trace instead of throwing.
   */
  private void onLastKnownStatePropertyValueChanged(CallState newValue) {
    switch (newValue) {
      case IDLE:
        onIdle.invoke();
        break;
      case RINGING:
        onRinging.invoke();
        break;
      case OFFHOOK:
        onOffhook.invoke();
        break;
      default:
        _Log.wStackTrace(new NotImplementedException());
        break;
    }
  }

  private void handleLastKnownStateUpdate() {
    // No-op while tempWorkaround_DISABLE_FUNCTIONALITY is set.
  }

  private final Context context;
  private final PhoneStateReadPermissionStateProperty phoneStateReadPermissionStateProperty;

  private final ChangeNotifyingProperty<CallState> lastKnownState;
  /**
   * Read-only view of lastKnownState, so callers can observe the state but cannot set it.
   */
  public final IChangeNotifyingReadableProperty<CallState> LastKnownState;

  private final ActionEvent onIdle;
  public final IActionEvent Idle;
  private final ActionEvent onRinging;
  public final IActionEvent Ringing;
  private final ActionEvent onOffhook;
  public final IActionEvent Offhook;

  /**
   * Its output changes trigger a re-evaluation, like permission changes do.
   */
  public final IDynamicMultiExpressionOR<?> debugUtil_ForceToRinging;

}
