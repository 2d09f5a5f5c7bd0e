/*
 * Detects an invalidated key by trying to read it, rebuilds the key when the read fails with code
 * -7779, and stores the outcome through setInvalidationFlag; run only records whether the
 * availability checker reports keys as usable.
 */
package com.zallador.talsec.security;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public final class KeyVerifier extends KeyCheckBase {

  public final KeyAvailability checker;

  public KeyVerifier(
      KeyAvailability checker,
      SettingsStore store,
      Broadcaster broadcaster) {
    super(store, broadcaster);
    this.checker = checker;
  }

  @Override
  public void run(Context context) {
    checkKeyState();
  }

  @Override
  public boolean isSilent() {
    return false;
  }

  @Override
  public boolean isActive() {
    return false;
  }

  @RequiresApi(18)
  public void verify(@NonNull KeyOperations operations) {
    // When keys are unavailable, the invalidation flag is cleared and no key access is attempted.
    boolean available = checker.isAvailable();
    if (!available) {
      setInvalidationFlag(false);
      return;
    }
    boolean invalidated = false;

    try {
      invalidated = tryAccessKey(operations);
      if (invalidated) {
        repairKey(operations);
      }
    } catch (SecurityException e) {
      // ignore
    }

    // If tryAccessKey throws, invalidated stays false; if the repair throws after an invalidation
    // was found, the flag is still set to true.
    setInvalidationFlag(invalidated);
  }

  // Key access attempt to detect an invalidated key
  public final boolean tryAccessKey(KeyOperations operations) throws SecurityException {
    boolean invalidated = false;
    try {
      operations.getKey();
    } catch (SecurityException e) {
      // Only -7779 counts as invalidation; every other code is rethrown to verify, which ignores
      // it.
      if (e.getCode() == -7779) {
        invalidated = true;
      } else {
        throw e;
      }
    }
    return invalidated;
  }

  public void checkKeyState() {
    setAvailabilityFlag(checker.isAvailable());
  }

  public final boolean isKeyValid(KeyOperations operations)
      throws SecurityException {
    return operations.isValid();
  }

  @RequiresApi(18)
  public final void repairKey(KeyOperations operations)
      throws SecurityException {
    // Removes an entry that is present, after which regenerateKey checks validity again and
    // generates only when no entry remains; its own failures are swallowed.
    if (operations.isValid()) {
      operations.remove();
    }
    regenerateKey(operations);
  }

  @RequiresApi(18)
  public void regenerateKey(@NonNull KeyOperations operations) {
    try {
      if (!isKeyValid(operations)) {
        operations.generate();
      }
    } catch (SecurityException ignored) {
      // Ignore
    }
  }
}
