/*
 * Makes the generic builder base usable directly by binding its self type to this class.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.Context;

public final class BroadcastReceiverBuilder
        extends BroadcastReceiverBuilderBase<BroadcastReceiverBuilder> {
  public BroadcastReceiverBuilder(Context context) {
    super(context);
  }
}
