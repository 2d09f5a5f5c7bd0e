/*
 * Delivers check results as in-process broadcasts through LocalBroadcastManager and decides from
 * each result's action whether to send an intent carrying the detail string.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadcaster implements Broadcaster {

  public static final String ACTION = Dbg.decode("");
  public static final String EXTRA = Dbg.decode(Dbg.unwrap(""));

  public final LocalBroadcastManager manager;
  public final ConfigContract.BroadcastState state;

  public LocalBroadcaster(Context context, ConfigContract.BroadcastState state) {
    this.manager = LocalBroadcastManager.getInstance(context);
    this.state = state;
  }

  @Override
  public ConfigContract.BroadcastState getState() {
    return state;
  }

  @Override
  public void onResult(Integer i, String detailed) {
    // A null action or 1 sends the broadcast, 0 sends nothing, and any other value also sends
    // nothing.
    if (i == null) {
      broadcast(detailed);
      return;
    }
    switch (i) {
      case 0:
        // do nothing
        break;
      case 1:
        broadcast(detailed);
        break;
      default:
        Dbg.decode("");
        Dbg.decode(Dbg.unwrap(""));
        break;
    }
  }

  public final void broadcast(String detailed) {
    // Each call builds a new intent with one string extra; sendBroadcast reaches only receivers
    // registered with the same LocalBroadcastManager.
    Intent intent = new Intent(Dbg.decode(""));
    intent.putExtra(Dbg.decode(Dbg.unwrap("")), detailed);
    manager.sendBroadcast(intent);
  }
}
