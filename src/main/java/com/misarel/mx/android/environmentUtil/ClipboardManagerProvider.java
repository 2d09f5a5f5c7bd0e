/*
 * Holds the given ClipboardManager and returns it from cm(), the accessor that
 * ClipboardManagerExtensions declares.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.ClipboardManager;

public final class ClipboardManagerProvider implements ClipboardManagerExtensions {
  public final ClipboardManager manager;

  public ClipboardManagerProvider(ClipboardManager manager) {
    this.manager = manager;
  }

  @Override public ClipboardManager cm() { return manager; }
}
