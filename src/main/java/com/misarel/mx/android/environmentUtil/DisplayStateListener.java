/*
 * Watches one display, the default one unless overridden, for state changes through a
 * DisplayManager listener registered on the subclass's handler. Callbacks for other displays are
 * dropped, and a repeat of the last known state is ignored. For a new state, the on or off hook
 * runs first and then onDisplayStateChanged. dispose() unregisters the listener once and drops the
 * manager reference.
 */
package com.misarel.mx.android.environmentUtil;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.interfaces.IDisposable;

@Deprecated
@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
public abstract class DisplayStateListener implements IDisposable {

  private static final int DEFAULT_DISPLAY_ID = Display.DEFAULT_DISPLAY;

  public static final int TARGET_API_LEVEL = Build.VERSION_CODES.KITKAT_WATCH;

  /**
   * declareContext, overrideDisplayId and declareHandler run here, during the superclass
   * constructor, so overrides must not rely on subclass fields, which are not yet initialized.
   */
  public DisplayStateListener() {
    displayManager = ContextOps.getDisplayManagerFrom(declareContext());
    observedDisplay = displayManager.getDisplay(
        overrideDisplayId());
    displayListener = new DisplayManager.DisplayListener() {
      @Override
      public void onDisplayChanged(int displayId) {
        DisplayStateListener.this.onDisplayChanged(displayId);
      }

      @Override
      public void onDisplayAdded(int displayId) {
      }

      @Override
      public void onDisplayRemoved(int displayId) {
      }
    };
    // Callbacks arrive on the subclass's handler, so the hooks run on that handler's thread.
    displayManager.registerDisplayListener(displayListener, declareHandler());

    // Seeds the last state so the first callback that reports an unchanged state is ignored.
    lastKnownStateId = observedDisplay.getState();
  }

  public final int lastKnownStateId() { return lastKnownStateId; }

  @Override
  public final void dispose() {
    // A second call returns at once, so unregistering happens only once.
    if (isDisposed)
      return;
    isDisposed = true;

    displayManager.unregisterDisplayListener(displayListener);
    displayManager = null;
    displayListener = null;
  }

  protected int overrideDisplayId() {
    return DEFAULT_DISPLAY_ID;
  }

  protected abstract Context declareContext();

  protected abstract Handler declareHandler();

  protected void onDisplayStateChanged(int stateId) {
  }

  protected void onTurnedOn() {
  }

  protected void onTurnedOff() {
  }

  /**
   * The listener reports changes for every display. For example, going from STATE_ON to
   * Display.STATE_DOZE calls neither onTurnedOn nor onTurnedOff, but still calls
   * onDisplayStateChanged.
   */
  private void onDisplayChanged(int affectedDisplayId) {
    if (observedDisplay.getDisplayId() != affectedDisplayId)
      return;
    int currentStateId = observedDisplay.getState();
    if (lastKnownStateId != null &&
        lastKnownStateId == currentStateId)
      return;
    lastKnownStateId = currentStateId;
    switch (currentStateId) {
      case Display.STATE_ON:
        onTurnedOn();
        break;

      case Display.STATE_OFF:
        onTurnedOff();
        break;
    }
    onDisplayStateChanged(currentStateId);
  }

  private boolean isDisposed;

  private DisplayManager displayManager;
  private final Display observedDisplay;
  private DisplayManager.DisplayListener displayListener;

  private Integer lastKnownStateId;

}
