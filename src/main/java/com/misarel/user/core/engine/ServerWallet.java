/*
 * Holds a user's balances per virtual currency, plus their transactions, as read from JSON, and
 * answers lookups by currency id. Points and coins are the balances with currency ids 3 and 4.
 * After transactions are set or deserialized, linkTransactions gives each one a back-reference to
 * this wallet.
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.user.api.wallet.UserBalance;
import com.misarel.user.core.services.ServerUserBalances;
import com.misarel.user.core.services.UserTransactionImpl;

import java.util.ArrayList;
import java.util.List;

@JsonAutoDetect(
fieldVisibility = Visibility.NONE,
getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class ServerWallet implements RestObject {
  /**
   * These currency ids are what the points and coins getters pass to getServerUserBalance.
   */
  public static final int MISAREL_POINTS = 3;
  public static final int MISAREL_COINS = 4;

  @JsonProperty
  protected List<ServerUserBalance> balances = new ArrayList<>();

  @JsonProperty
  protected List<UserTransactionImpl> transactions;

  @JsonProperty
  private MultiMediaFile defaultIcon;

	public ServerWallet() {
	}

  /**
   * A null argument keeps the empty default list, so this constructor never leaves balances null.
   */
  public ServerWallet(ServerUserBalances balances) {
    if (balances != null) {
      this.balances = balances;
    }
  }

  /**
   * Returns null when no balance has currency 3. intValue drops any fraction, so 12.7 becomes 12.
   */
  public Integer getPointsBalance() {
    UserBalance balance = getServerUserBalance(MISAREL_POINTS);
    if (balance != null) {
      return balance.getValue().intValue();
    }
    return null;
  }

  public Integer getCoinsBalance() {
    UserBalance balance = getServerUserBalance(MISAREL_COINS);
    if (balance != null) {
      return balance.getValue().intValue();
    }
    return null;
  }

  /**
   * Linear scan that returns the first balance whose currency id equals the argument, or null when
   * none does or the list is null.
   */
  public ServerUserBalance getServerUserBalance(Integer currencyId) {
    if (balances != null) {
      for (ServerUserBalance balance : balances) {
        if (balance.isOfCurrency(currencyId)) {
          return balance;
        }
      }
    }
    return null;
  }

  @Override
  public String toString() {
    if (balances == null) {
      return "<none>";
    }
    StringBuilder sb = new StringBuilder();
    // Writes one line per balance, prefixed with the currency display name and ": " when a
    // currency is present.
    for (UserBalance balance : balances) {
      if (balance.getVirtualCurrency() != null) {
        sb.append(balance.getVirtualCurrency().getDisplayName()).append(": ");
      }
      sb.append(balance.toString()).
        append("\n");
    }
    return sb.toString();
  }

  public MultiMediaFile getDefaultIcon() {
    return defaultIcon;
  }

	/**
	 * Each UserTransactionImpl is used here as a ServerTransaction. Entries added after this call
	 * stay unlinked until it runs again.
	 */
	public void linkTransactions() {
		if (transactions != null) {
			for (ServerTransaction sctr: transactions) {
				sctr.setServerWallet(this);
			}
		}
	}

  /**
   * Returns the live list, not a copy, so changes made by callers alter the wallet itself.
   */
  public List<ServerUserBalance> getServerUserBalances() {
    return balances;
	}

	public List<UserTransactionImpl> getTransactions() {
		return transactions;
	}

  public void setTransactions(List<UserTransactionImpl> transactions) {
    this.transactions = transactions;
  }
}
