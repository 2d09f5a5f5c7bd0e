/*
 * Wraps one wallet balance read from JSON: an amount, its virtual currency and a millisecond
 * timestamp, presented through UserBalance. The wallet finds a balance for a currency id by
 * calling isOfCurrency on each entry.
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.ServerVirtualCurrency;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.user.api.wallet.UserBalance;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import java.math.BigDecimal;
import java.util.Objects;

@JsonAutoDetect(
	fieldVisibility = Visibility.NONE,
	getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ServerUserBalance implements UserBalance, RestObject {
	@JsonProperty
	@Loggable
	private BigDecimal balance;

	@JsonProperty
	@Loggable
	private ServerVirtualCurrency currency;

	@JsonProperty
	private Long timestamp;

  @Override
	public VirtualCurrency getVirtualCurrency() {
		return currency;
	}

  /**
   * Package-private accessor that returns the concrete currency type, where getVirtualCurrency
   * returns only the interface.
   */
  ServerVirtualCurrency getCurrency() {
		return currency;
	}

	@Override
	public ZonedDateTime getTimestamp() {
		// Treats timestamp as epoch milliseconds and places it in the JVM default zone, so the
		// same value shows different local times on machines in different zones; a missing
		// timestamp gives null.
		return timestamp == null ? null : ZonedDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
	}

  @Override
	public BigDecimal getValue() {
		return balance;
	}

  /**
   * A null amount prints as "?". With a currency present, the currency formats the amount;
   * otherwise BigDecimal.toString is used, so 12.50 with no currency prints "12.50".
   */
  @Override
	public String toString(VirtualCurrency.DisplayMode displayMode) {
		if (balance == null) {
			return "?";
		} else if (currency != null) {
			return currency.valueToString(balance, displayMode);
		}
		return balance.toString();
	}

	/**
	 * A balance without a currency matches nothing. Objects.equals makes a null currencyId match a
	 * currency whose id is also null.
	 */
	public boolean isOfCurrency(Integer currencyId) {
		if (currency == null) {
			return false;
		}
		return Objects.equals(currency.getCurrencyId(), currencyId);
	}
}
