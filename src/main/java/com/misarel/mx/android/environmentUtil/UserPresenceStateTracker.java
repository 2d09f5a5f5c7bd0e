/*
 * Works out a three-way user presence state from the screen state and the lock screen, and exposes
 * it as a read-only property that notifies on change. An internal ChangeNotifyingProperty holds
 * the value and supplies both get() and the change event. Each screen turn-on, each turn-off and
 * each user-present broadcast event re-evaluates the state and writes it back. Every callback is
 * registered as scoped to this tracker, which is parented to the screen state tracker.
 */
package com.misarel.mx.android.environmentUtil;

import com.misarel.mx.java.changeNotifying.ChangeNotifyingProperty;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IActionEvent;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

@SuppressWarnings("unused")
public final class UserPresenceStateTracker extends OwnableScopeObject
    implements IChangeNotifyingReadableProperty<UserPresenceState> {

  private final ChangeNotifyingProperty<UserPresenceState> wrappedProperty;
  private final ScreenState screenStateTracker;

  public UserPresenceStateTracker(ScreenState screenStateTracker,
                                  IActionEvent userPresentActionBroadcastReceiverCallbackEvent) {
    if (screenStateTracker == null) { throw new NullArgumentException("screenStateTracker"); }

    setParent(screenStateTracker);

    this.screenStateTracker = screenStateTracker;

    // The initial value is computed here, so screenStateTracker must already be assigned, because
    // evaluateCurrentState reads it.
    this.wrappedProperty = new ChangeNotifyingProperty<>(evaluateCurrentState())
        .setParent(this)
        .setDisplayName("wrappedProperty");

    screenStateTracker.TurnedOn.addScopedCallback(this, (Action) this::refreshWrappedPropertyValue);
    screenStateTracker.TurnedOff.addScopedCallback(this, (Action) this::refreshWrappedPropertyValue);

    userPresentActionBroadcastReceiverCallbackEvent.addScopedCallback(
        this, (Action) this::refreshWrappedPropertyValue);
  }

  @Override
  public UserPresenceState get() {
    return wrappedProperty.get();
  }

  @Override
  public IActionEvent1<UserPresenceState> getOnChangedEvent() {
    return wrappedProperty.getOnChangedEvent();
  }

  private UserPresenceState evaluateCurrentState() {
    // A screen that is off gives ABSENT. A screen that is on gives BEHIND_KEYGUARD when the lock
    // screen state's impliesPresence is true, and PRESENT otherwise.
    return (!screenStateTracker.isTurnedOn()) ? UserPresenceState.ABSENT :
        SystemLockScreenState.evaluateFor(screenStateTracker.getContext()).impliesPresence() ?
            UserPresenceState.BEHIND_KEYGUARD : UserPresenceState.PRESENT;
  }

  private void refreshWrappedPropertyValue() {
    wrappedProperty.set(evaluateCurrentState());
  }
}
