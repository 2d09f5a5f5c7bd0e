/*
 * Gives an implementer that supplies a KeyguardManager a shortcut to evaluate the lock screen
 * state.
 */
package com.misarel.mx.android.environmentUtil;

import android.app.KeyguardManager;

public interface KeyguardManagerExtensions {
  KeyguardManager km();

  default SystemLockScreenState evaluateSystemLockScreenState() {
    return SystemLockScreenState.evaluateFor(km());
  }
}
