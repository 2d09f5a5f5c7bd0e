/*
 * Registers a receiver for the screen on and off broadcasts when constructed, and on each
 * broadcast asks the base notifier to check the state again, which it reads from
 * PowerManager.isInteractive. The receiver stays registered until destroy ends, when
 * onDestroyEnded unregisters it.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Follows the screen through the system's SCREEN_ON / SCREEN_OFF broadcasts.
 */
public final class BroadcastBasedDisplayStateNotifier extends DisplayStateNotifier {

  private final Context context;
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The intent is not inspected; the current state is read again through
      // evaluateWhetherIsTurnedOn.
      handleIsTurnedOnStateChange();
    }
  };

  public BroadcastBasedDisplayStateNotifier(Context context) {
    this.context = context;
    final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    context.registerReceiver(receiver, filter);
    // Takes the initial state, since no broadcast arrives until the screen next changes.
    handleIsTurnedOnStateChange();
  }

  @Override
  protected boolean evaluateWhetherIsTurnedOn() {
    return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
  }

  @Override
  protected void onDestroyEnded() {
    super.onDestroyEnded();
    // Pairs with the registerReceiver call in the constructor, on the same context.
    context.unregisterReceiver(receiver);
  }
}
