/*
 * Builds a BroadcastReceiver and its IntentFilter step by step, then registers them with the
 * context given at construction. Actions accumulate in one filter, and the receiver is either
 * supplied directly or wrapped around a callback. Each setter returns self() so that chained calls
 * keep the subclass type. register() uses whatever filter and receiver are present when it is
 * called.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IReturnsSelf;

public abstract class BroadcastReceiverBuilderBase<TSelf extends BroadcastReceiverBuilderBase> implements IReturnsSelf<TSelf> {

  private final Context context;
  private final IntentFilter intentFilter = new IntentFilter();
  private BroadcastReceiver receiverInstance;

  public BroadcastReceiverBuilderBase(Context context) {
    if (context == null)
      throw new NullArgumentException("context");
    this.context = context;
  }

  /**
   * Actions accumulate, so calling this with "A" and then "B" gives a filter that matches either
   * action.
   */
  public TSelf addIntentFilterAction(String action) {
    intentFilter.addAction(action);
    return self();
  }

  public TSelf setReceiverInstance(BroadcastReceiver arg) {
    if (arg == null)
      throw new NullArgumentException("arg");
    receiverInstance = arg;
    return self();
  }

  /**
   * Goes through setReceiverInstance, so the last of this call or that one decides which receiver
   * gets registered.
   */
  public TSelf setOnReceivedCallback(Action2<Context, Intent> arg) {
    if (arg == null)
      throw new NullArgumentException("arg");
    return setReceiverInstance(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        arg.invoke(context, intent);
      }
    });
  }

  public void register() {
    context.registerReceiver(receiverInstance, intentFilter);
  }

}
