package com.misarel.user.api.wallet;

import androidx.annotation.NonNull;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;

import java.math.BigDecimal;
import java.util.Currency;

import org.joda.time.LocalDateTime;

/**
 * A Transaction.
 */
public interface UserTransaction {

  /**
   * Defines a set of properties of a transaction sent by the server.
   */
  public enum Properties {
    /**
     * An entity that is at the other end of a transaction.
     */
    COUNTERPARTY,
    /**
     * Properties are looked up by the constant's name(), so renaming a constant changes which
     * server property is read.
     */
    PROGRAM_UUID,
  }

  Long getTransactionId();

  TransactionType getTransactionType();

  /**
   * Returns the grouping mode of the transaction.
   */
  GroupingMode getGroupingMode();

  String getDescription();

  /**
   * Returns the virtual amount of the transaction without specifying a particular
   * currency. If you need a value in a particular currency, use {@link
   * #valueToString(VirtualCurrency.DisplayMode)} instead.
   */
  BigDecimal getVirtualAmount();

  /**
   * This may be null even when a virtual amount exists, since the monetary amount is optional.
   */
  Currency getMonetaryCurrency();

  /**
   * Returns the amount of the transaction in the {@link #getMonetaryCurrency() monetary
   * currency} or null if not provided.
   */
  BigDecimal getMonetaryAmount();

  String getProperty(String name);

  /**
   * The lookup key is the exact constant name, for example "COUNTERPARTY". A null name throws
   * before any lookup happens.
   */
  default String getProperty(@NonNull Properties name) {
    return getProperty(name.name());
  }

  VirtualCurrency getVirtualCurrency();

  /**
   * Returns the icon of the transaction or null if not provided.
   */
  MultiMediaFile getIcon();

  /**
   * @return the creation timestamp in system milliseconds
   */
  Long getTimestamp();

  /**
   * This passes a null format, so the implementation chooses the date format.
   */
  default String dateToString() {
    return dateToString(null);
  }

  String dateToString(String dateTimeFormat);

  LocalDateTime getLocalDateTime();

  /**
   * Returns a string with the transaction's value.
   * @param displayMode defines whether the caller requires credits or points
   * @return string the string with the value
   */
  String valueToString(VirtualCurrency.DisplayMode displayMode);

}
