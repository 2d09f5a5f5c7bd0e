/*
 * Tracks whether something is turned on, with the value computed by the subclass, and tells one
 * listener about real transitions. Subclasses call handleIsTurnedOnStateChange whenever the state
 * may have changed. The listener is cleared when destruction ends.
 */
package com.misarel.mx.android.environmentUtil;

import androidx.annotation.CallSuper;

import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

public abstract class DisplayStateNotifier extends OwnableScopeObject {

  public interface ChangeListener {

    default void onChange() {
    }

    default void onTurnedOn() {
    }

    default void onTurnedOff() {
    }

  }

  public final boolean isTurnedOn() { return isTurnedOn; }

  /**
   * Setting a listener is checked against disposal having started; clearing one is checked only
   * against disposal having ended, so it can still be cleared while disposing.
   */
  public final void setChangeListener(ChangeListener value) {
    if (value != null)
      _assertDisposalNotStarted();
    else _assertDisposalNotEnded();
    changeListener = value;
  }

  @CallSuper
  @Override
  protected void onDestroyEnded() {
    changeListener = null;
  }

  protected abstract boolean evaluateWhetherIsTurnedOn();

  /**
   * The stored state is updated even when no listener is set, so a listener attached later
   * compares against the current value. On a change, onChange always comes first, followed by
   * onTurnedOn or onTurnedOff.
   */
  protected void handleIsTurnedOnStateChange() {
    Boolean lastIsTurnedOnState = isTurnedOn;
    isTurnedOn = evaluateWhetherIsTurnedOn();
    if (changeListener == null)
      return;
    if (ObjectOps.genericEquals(lastIsTurnedOnState, isTurnedOn))
      return;
    if (isTurnedOn) {
      changeListener.onChange();
      changeListener.onTurnedOn();
    } else {
      changeListener.onChange();
      changeListener.onTurnedOff();
    }
  }

  private Boolean isTurnedOn;

  private ChangeListener changeListener;

}
