/*
 * Adds clipboard reading and writing helpers on top of a ClipboardManager, with tryGetText working
 * on the primary clip's first item only. Being single-method, the interface can wrap any manager
 * as a lambda.
 */
package com.misarel.mx.android.environmentUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.Nullable;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.RefOps;

public interface ClipboardManagerExtensions {

  ClipboardManager cm();

  @Nullable
  default CharSequence tryGetText() {
    ClipData clip = cm().getPrimaryClip();
    if (clip == null)
      return null;
    if (clip.getItemCount() == 0)
      return null;
    return clip.getItemAt(0).getText();
  }

  /**
   * Returns the text of the primary clip's first item as a String, or null.
   */
  @Nullable
  default String tryGetTextString() {
    return RefOps.convertNullable(tryGetText(),
        CharSequence::toString);
  }

  /**
   * Replaces the whole primary clip with a single plain-text item.
   */
  default void setPlainTextAsPrimaryClip(String label, String text) {
    cm().setPrimaryClip(ClipData.newPlainText(label, text));
  }

  static ClipboardManagerExtensions from(ClipboardManager manager) {
    return () -> manager;
  }

  static ClipboardManagerExtensions from(Context ctx) {
    return ClipboardManagerExtensions.from(
        ContextOps.getClipboardManagerFrom(ctx));
  }

}
