/*
 * Wraps a ServerWallet as the public UserWallet. Observers are attached to the UserWallet
 * configuration property rather than to this object, so they are tied to whichever wallet is
 * published there. save persists the balances, sets up the transactions, and then publishes this
 * object as the current wallet.
 */
package com.misarel.user.core.services;

import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.user.api.wallet.UserBalance;
import com.misarel.user.api.wallet.UserTransaction;
import com.misarel.user.api.wallet.UserWallet;
import com.misarel.user.core.engine.ServerUserBalance;
import com.misarel.user.core.engine.ServerWallet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserWalletImpl implements UserWallet {
    ServerWallet serverWallet;

    public UserWalletImpl(ServerWallet serverWallet) {
        this.serverWallet = serverWallet;
    }

    @Override
    public void addObserver(DataObserver<UserWallet> observer){
        Sdk.conf().addObserver(UserWallet.class, observer);
    }

    @Override
    public void removeObserver(DataObserver<UserWallet> observer){
        Sdk.conf().removeObserver(UserWallet.class, observer);
    }

    @Override
    public String toString(VirtualCurrency.DisplayMode scale){
        List<ServerUserBalance> balances = serverWallet.getServerUserBalances();
        // Null balances give an empty string; an empty list also ends up as an empty string,
        // because joining no items produces "".
        if(balances == null)
            return "";

        // With more than one balance, NORMAL becomes WITH_NAME so the currencies can be told
        // apart; two balances then produce two named texts separated by "; ". A single balance
        // keeps the requested mode.
        if(balances.size() > 1 && scale == VirtualCurrency.DisplayMode.NORMAL)
            scale = VirtualCurrency.DisplayMode.WITH_NAME;

        List<String> strings = new ArrayList<>();
        for(UserBalance balance: balances){
            strings.add(balance.toString(scale));
        }

        return StringUtils.join(strings, "; ");
    };

    @Override
    public List<UserBalance> getBalances() {
        // A new list is returned, so a caller adding or removing entries does not change the
        // wallet's own list.
        return serverWallet.getServerUserBalances() == null? null: new ArrayList<>(serverWallet.getServerUserBalances());
    }

    @Override
    public UserBalance getBalance(Integer currencyId) {
        return serverWallet.getServerUserBalance(currencyId);
    }

    @Override
    public List<UserTransaction> getTransactions() {
        return serverWallet.getTransactions() == null? null: new ArrayList<>(serverWallet.getTransactions());
    }

    public void save(){
        // The balances are persisted as a property of their own, which lets getUserWallet rebuild
        // a wallet from them alone.
        ServerUserBalances userBalances = new ServerUserBalances(serverWallet.getServerUserBalances());

        Sdk.conf().setProperty(ServerUserBalances.class, userBalances).setPersistent(ServerUserBalances.class);
        // When balances exist, linkTransactions is called on this wallet. Without balances, the
        // transactions are copied from the wallet published earlier, which must be a
        // UserWalletImpl because of the cast.
        if(serverWallet.getServerUserBalances() != null) {
            serverWallet.linkTransactions();
        }
        else{
            serverWallet.setTransactions(((UserWalletImpl)Sdk.conf().getProperty(UserWallet.class)).serverWallet.getTransactions());
        }

        // Publishing happens last, so the wallet stored under UserWallet already holds its
        // transactions.
        Sdk.conf().setProperty(UserWallet.class, this);
    }

}
