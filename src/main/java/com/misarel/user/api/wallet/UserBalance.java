/*
 * The balance of one currency: the amount as a BigDecimal, the time it was stamped, and a toString
 * that formats it in a given display mode.
 */
package com.misarel.user.api.wallet;

import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;

import java.math.BigDecimal;
import java.time.ZonedDateTime;

/**
 * The user's balance in one virtual currency.
 */
public interface UserBalance {
  VirtualCurrency getVirtualCurrency();

  ZonedDateTime getTimestamp();

  BigDecimal getValue();

  String toString(VirtualCurrency.DisplayMode displayMode);
}
