/*
 * Describes a currency by id, name, symbol, fraction digits and icon, and formats amounts of it
 * according to a DisplayMode.
 */
package com.misarel.sdk.androidlib.multimedia;

import java.math.BigDecimal;

/**
 * A currency of the rewards program, with how its amounts are written.
 */
public interface VirtualCurrency {

    enum DisplayMode {
        NORMAL,
        WITH_NAME,
        WITH_SYMBOL,
        NULL_SAFE
    }

    Integer getCurrencyId();

    String getDisplayName();

    String getSymbol();

    int getDefaultFractionDigits();

    MultiMediaFile getIcon();

    String valueToString(BigDecimal value, DisplayMode mode);
}
