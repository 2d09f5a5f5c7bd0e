package com.zallador.talsec.security;

import androidx.annotation.NonNull;

import java.security.Key;

/***
 * Common interface over keys.
 */
public interface KeyOperations {

  boolean exists() throws SecurityException;

  /***
   * Check whether the key is still available and retrieve it.
   *
   * @return A key
   * @throws SecurityException When the key retrieval fails
   */
  @NonNull
  Key getKey() throws SecurityException;

  /***
   * Generate a new key or replace the current key with a new one.
   *
   * @throws SecurityException When a key cannot be generated.
   */
  void generate() throws SecurityException;

  /***
   * Remove key
   */
  void remove() throws SecurityException;

  /***
   * Check whether the key entry is present.
   */
  boolean isValid() throws SecurityException;
}
