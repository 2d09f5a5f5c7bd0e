/*
 * Manages one keystore entry named by the primary alias and leaves the entry type, protection and
 * key preparation to subclasses. getKey checks that the entry exists, loads it, extracts the key
 * and prepares it, while generate creates a new entry and stores it. Failures become a
 * SecurityException with a numeric code: -7779 for an invalidated key, -7778 for a missing entry,
 * -7773 for an unavailable algorithm or padding, and -7772 for other failures with a message.
 */
package com.zallador.talsec.security;

import android.os.Build;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.UserNotAuthenticatedException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

/***
 * API for managing and generating android keystores.
 */
public abstract class KeyStoreManager
    implements
    KeyOperations {

  public static final String PROVIDER_NAME
      = Dbg.decode("");

  public final KeyAlias alias;
  public final KeyStore keyStore;

  /**
   * The alias is assigned before the provider check, but a store from any other provider throws
   * IllegalArgumentException, so no instance ever holds such a store.
   */
  public KeyStoreManager(@NonNull final KeyAlias alias,
                         @NonNull final KeyStore keyStore) {
    this.alias = alias;
    if (isProviderValid(keyStore)) {
      this.keyStore = keyStore;
    } else {
      throw new IllegalArgumentException(Dbg.decode(""));
    }
  }

  /**
   * Calls the subclass's prepareKey and maps its failures to coded errors; a
   * user-not-authenticated failure is swallowed, so getKey still returns the key.
   */
  public final void installKey(@NonNull Key key) throws SecurityException {
    try {
      prepareKey(key);
    } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
      throw createGenericError(e);
    } catch (InvalidKeyException e) {
      boolean unauthenticated = false;
      // Both exception subclasses were added in API 23, and the version check guards the
      // instanceof tests against them on older releases.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          && e instanceof UserNotAuthenticatedException) {
        unauthenticated = true;
      }
      if (unauthenticated) {
        // authentication with the user is needed
        return;
      }
      // A permanently invalidated key maps to code -7779, which KeyVerifier.tryAccessKey treats as
      // the signal to rebuild the key.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          && e instanceof KeyPermanentlyInvalidatedException) {
        throw createInvalidatedError();
      }
      throw createErrorWithMessage(Dbg.decode(""), e);
    }
  }

  // -7779
  @NonNull
  public SecurityException createInvalidatedError() {
    return new SecurityException(-7779, null);
  }

  @NonNull
  public SecurityException createError(@Nullable final Exception e) {
    return new SecurityException(
        -7778,
        Dbg.decode(""),
        e);
  }

  @NonNull
  public final SecurityException createErrorWithMessage(@Nullable String message,
                                                        @Nullable final Exception e) {
    return new SecurityException(
        -7772,
        message,
        e);
  }

  // -7773
  @NonNull
  public SecurityException createGenericError(@Nullable final Exception e) {
    return new SecurityException(
        -7773,
        Dbg.decode(""),
        e);
  }

  @NonNull
  public KeyStore.Entry loadEntry() throws SecurityException {
    try {
      return readEntry();
    } catch (NoSuchAlgorithmException
        | KeyStoreException
        | UnrecoverableEntryException e) {
      throw createErrorWithMessage(Dbg.decode(""), e);
    }
  }

  @NonNull
  public KeyStore.Entry readEntry()
      throws SecurityException, KeyStoreException,
      NoSuchAlgorithmException, UnrecoverableEntryException {
    // No protection parameter is passed; a missing alias returns null, which becomes code -7778.
    KeyStore.Entry entry = keyStore.getEntry(alias.getPrimaryAlias(), null);
    if (entry == null) {
      throw createError(null);
    }
    return entry;
  }

  public final void storeEntry(
      @NonNull KeyStore.Entry entry,
      @Nullable KeyStore.ProtectionParameter param)
      throws SecurityException {
    try {
      // KeyStore.setEntry replaces any entry already stored under the alias.
      keyStore.setEntry(alias.getPrimaryAlias(), entry, param);
    } catch (KeyStoreException e) {
      throw createErrorWithMessage(Dbg.decode(""), e);
    }
  }

  public final void deleteEntry() throws KeyStoreException {
    keyStore.deleteEntry(alias.getPrimaryAlias());
  }

  /**
   * The constructor accepts only stores whose provider name equals the decoded string.
   */
  public final boolean isProviderValid(@NonNull KeyStore keyStore) {
    return Dbg.decode("").equals(
        keyStore.getProvider()
            .getName());
  }

  @NonNull
  public abstract KeyStore.Entry createEntry(
      Date date);

  @NonNull
  public abstract KeyStore.ProtectionParameter createProtection(
      @NonNull Date date);

  @NonNull
  public abstract Key extractKey(KeyStore.Entry entry);

  public abstract void prepareKey(@NonNull Key key)
      throws InvalidKeyException,
      NoSuchAlgorithmException, NoSuchPaddingException;

  /**
   * Both lookups always run, and an alias holding an entry of a type other than getEntryClass
   * counts as absent, so getKey reports -7778 for it.
   */
  public boolean hasEntry() throws KeyStoreException {
    boolean containsAlias = keyStore.containsAlias(alias.getPrimaryAlias());
    boolean entryInstanceOf = keyStore.entryInstanceOf(alias.getPrimaryAlias(), getEntryClass());
    return containsAlias && entryInstanceOf;
  }

  @NonNull
  public abstract Class<? extends KeyStore.Entry> getEntryClass();

  @NonNull
  @Override
  public Key getKey() throws SecurityException {
    // Existence is checked first, so a missing or mistyped entry fails with -7778 before any load
    // is attempted.
    if (!existsChecked()) {
      throw createError(null);
    }
    KeyStore.Entry entry = loadEntry();
    Key key = extractKey(entry);
    installKey(key);
    return key;
  }

  @Override
  public void generate() throws SecurityException {
    // One timestamp is shared, so the entry and its protection parameter describe the same
    // creation time.
    Date creationTime = new Date();
    KeyStore.Entry entry = createEntry(creationTime);
    KeyStore.ProtectionParameter protectionParam = createProtection(creationTime);
    storeEntry(entry, protectionParam);
  }

  @Override
  public void remove() throws SecurityException {
    try {
      deleteEntry();
    } catch (KeyStoreException e) {
      throw createErrorWithMessage(Dbg.decode(""), e);
    }
  }

  /**
   * Same as existsChecked: true only when the alias holds an entry of the expected type.
   */
  @Override
  public boolean isValid() throws SecurityException {
    return existsChecked();
  }

  public final boolean existsChecked() throws SecurityException {
    try {
      return hasEntry();
    } catch (KeyStoreException e) {
      throw createErrorWithMessage(Dbg.decode(""), e);
    }
  }

  /**
   * Holds a pair of aliases; only primaryAlias is used by the keystore operations in this class.
   */
  public static class KeyAlias {

    public final String primaryAlias;
    public final String secondaryAlias;

    public KeyAlias(@NonNull String primaryAlias, @NonNull String secondaryAlias) {
      this.primaryAlias = primaryAlias;
      this.secondaryAlias = secondaryAlias;
    }

    @NonNull
    public String getSecondaryAlias() {
      return secondaryAlias;
    }

    @NonNull
    public String getPrimaryAlias() {
      return primaryAlias;
    }
  }

}
