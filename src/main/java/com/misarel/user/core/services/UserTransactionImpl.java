/*
 * Presents a server transaction record through the public UserTransaction interface, using fields
 * inherited from ServerTransaction such as timestamp, id, grouping, typeId, points, currencyId and
 * icon. The owning serverWallet supplies the currency definition and the fallback icon. Timestamps
 * are turned into Joda-Time LocalDateTime values for display and formatting.
 */
package com.misarel.user.core.services;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.androidlib.multimedia.ServerVirtualCurrency;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.user.api.wallet.GroupingMode;
import com.misarel.user.api.wallet.TransactionType;
import com.misarel.user.api.wallet.UserTransaction;
import com.misarel.user.core.engine.ServerTransaction;
import com.misarel.user.core.engine.ServerUserBalance;

import org.joda.time.LocalDateTime;

public class UserTransactionImpl extends ServerTransaction implements UserTransaction {

    @Override
    public VirtualCurrency  getVirtualCurrency() {
        // Linear scan over the wallet's balances for the one in this transaction's currency,
        // returning the first match.
        for (ServerUserBalance balance : serverWallet.getServerUserBalances()) {
            if(balance.isOfCurrency(currencyId))
                return balance.getVirtualCurrency();
        }

        // When no balance matches, an empty ServerVirtualCurrency is returned, so valueToString
        // still has a currency object to format with.
        return new ServerVirtualCurrency();
    }

    @Override
    public MultiMediaFile getIcon() {
        // A transaction without its own icon shows the wallet's default icon.
        return icon == null ? serverWallet.getDefaultIcon() : icon;
    }

    @Override
    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public Long getTransactionId() {
        return id;
    }

    @Override
    public LocalDateTime getLocalDateTime() {
        // Joda's LocalDateTime(long) constructor reads the value as epoch milliseconds in the
        // default time zone.
        return timestamp == null? null: new LocalDateTime(timestamp.longValue());
    }

    @Override
    public GroupingMode getGroupingMode() {
        return GroupingMode.fromId(grouping);
    }

    @Override
    public String dateToString(String format){
        // Without an explicit format, pick one matching the transaction's grouping
        if(format == null) {
            // A grouping mode not listed in this switch reaches the default branch, which leaves
            // format null.
            switch (getGroupingMode()) {
                case UNSPECIFIED:
                case NOT_COMMITTED:
                case NO_GROUPING:
                    format = "yyyy-MM-dd HH:mm";
                    break;
                case GROUPING_BY_DAY:
                    format = "yyyy-MM-dd";
                    break;
                case GROUPING_BY_MONTH:
                    format = "yyyy-MM";
                    break;
                default:
                    break;
            }
        }

          // A null timestamp yields null whatever format was chosen.
          return timestamp == null? null: new LocalDateTime(timestamp.longValue()).toString(format);
    };

    @Override
    public String valueToString(VirtualCurrency.DisplayMode mode){
         // Points are formatted by the currency that getVirtualCurrency resolves, including the
         // empty fallback currency.
         return getVirtualCurrency().valueToString(points, mode);
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.fromId(typeId);
    }
}
