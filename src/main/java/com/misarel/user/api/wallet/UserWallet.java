/*
 * An observable holder of the user's balances and transactions. getBalances returns every balance,
 * getBalance picks one by currency id, and toString renders the wallet in the given display mode.
 */
package com.misarel.user.api.wallet;

import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.javalib.data.DataObserver;

import java.util.List;

/**
 * The user's balances, one per currency, and the transactions behind them.
 */
public interface UserWallet {
  void addObserver(DataObserver<UserWallet> observer);

  void removeObserver(DataObserver<UserWallet> observer);

  String toString(VirtualCurrency.DisplayMode scale);

  List<UserBalance> getBalances();

  UserBalance getBalance(Integer currencyId);

  List<UserTransaction> getTransactions();
}
