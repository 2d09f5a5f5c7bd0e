/*
 * Stores the given Context as is, with no null check, and returns it from ctx(), the accessor
 * ContextExtensions declares.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.Context;

public final class ContextProvider implements ContextExtensions {
  public final Context context;

  public ContextProvider(Context context) {
    this.context = context;
  }

  @Override public Context ctx() { return context; }
}
