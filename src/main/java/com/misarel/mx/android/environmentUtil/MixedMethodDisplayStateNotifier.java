/*
 * Decides whether the screen is on from the last state a display listener saw. It checks that
 * state again whenever the display listener or an inner broadcast-based notifier reports a change.
 * The inner notifier is made a child of this one through setParent, and its change listener
 * forwards to handleIsTurnedOnStateChange. The display listener is disposed once destroy ends.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.Context;
import android.os.Handler;
import android.view.Display;
import androidx.annotation.Nullable;

/**
 * Follows the screen through the display's own state changes, in addition to the SCREEN_ON /
 * SCREEN_OFF broadcasts of the base notifier.
 */
@SuppressWarnings("deprecation")
public final class MixedMethodDisplayStateNotifier extends DisplayStateNotifier {

  private final BroadcastBasedDisplayStateNotifier broadcastNotifier;
  private final DisplayStateListener displayListener;

  /**
   * @param displayId The display to follow; null for the default display.
   */
  public MixedMethodDisplayStateNotifier(final Context context, final Handler handler, @Nullable final Integer displayId) {
    // Assigned before the check at the end of the constructor, because evaluateWhetherIsTurnedOn
    // reads displayListener.
    displayListener = new DisplayStateListener() {
      @Override protected Context declareContext() { return context; }
      @Override protected Handler declareHandler() { return handler; }
      // A null displayId keeps the listener's own default id.
      @Override protected int overrideDisplayId() { return displayId != null ? displayId : super.overrideDisplayId(); }
      @Override protected void onDisplayStateChanged(int stateId) { handleIsTurnedOnStateChange(); }
    };
    broadcastNotifier = new BroadcastBasedDisplayStateNotifier(context);
    broadcastNotifier.setParent(this);
    broadcastNotifier.setChangeListener(new ChangeListener() {
      @Override public void onChange() { handleIsTurnedOnStateChange(); }
    });
    // Takes the initial state once both sources are set up.
    handleIsTurnedOnStateChange();
  }

  @Override
  protected boolean evaluateWhetherIsTurnedOn() {
    // Only the display state counts; the broadcast notifier just triggers checks.
    return displayListener.lastKnownStateId() == Display.STATE_ON;
  }

  @Override
  protected void onDestroyEnded() {
    super.onDestroyEnded();
    displayListener.dispose();
  }
}
