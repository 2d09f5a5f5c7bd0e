/*
 * Broadcast intent builder whose target is a receiver class in this package, which makes the
 * intent explicit. Building fails unless setReceiverClass has been called.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;

public final class ExplicitBroadcastIntentBuilder
    extends BroadcastIntentBuilderBase<ExplicitBroadcastIntentBuilder> {

  public ExplicitBroadcastIntentBuilder(Context packageContext) {
    super(packageContext);
  }

  public ExplicitBroadcastIntentBuilder setReceiverClass(
      Class<? extends BroadcastReceiver> arg) {
    if (arg == null)
      throw new NullArgumentException("arg");
    // Sets the component from the package context and the class; InstancePrototype and
    // PackageContext come from the base builder.
    InstancePrototype.setClass(PackageContext, arg);
    isReceiverClassSet = true;
    return this;
  }

  @Override
  protected void onBeforeBuild() {
    super.onBeforeBuild();
    if (!isReceiverClassSet)
      throw new InvalidOperationException("!isReceiverClassSet");
  }

  private boolean isReceiverClassSet;

}
