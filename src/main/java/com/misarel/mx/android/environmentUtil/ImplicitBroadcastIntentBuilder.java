/*
 * Broadcast intent builder that addresses receivers by action instead of by class. Building fails
 * unless setAction has been called with a non-null action.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.Context;

import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;

public final class ImplicitBroadcastIntentBuilder
    extends BroadcastIntentBuilderBase<ImplicitBroadcastIntentBuilder> {

  public ImplicitBroadcastIntentBuilder(Context packageContext) {
    super(packageContext);
  }

  public ImplicitBroadcastIntentBuilder setAction(String arg) {
    if (arg == null)
      throw new NullArgumentException("arg");
    // Writes the action into the base builder's prototype intent, and the flag records that this
    // happened.
    InstancePrototype.setAction(arg);
    isActionSet = true;
    return this;
  }

  @Override
  protected void onBeforeBuild() {
    super.onBeforeBuild();
    if (!isActionSet)
      throw new InvalidOperationException("!isActionSet");
  }

  private boolean isActionSet;

}
