/*
 * Pairs a BigDecimal amount with a VirtualCurrency and formats it through that currency.
 */
package com.misarel.sdk.androidlib.multimedia;

import java.math.BigDecimal;

public class CurrencyAmount
{
    private BigDecimal value;
    private VirtualCurrency currency;

    public CurrencyAmount(BigDecimal value, Integer currencyId) {
        // Wraps only the ID, so formatting uses zero fraction digits: 1234.5 in NORMAL mode
        // becomes "1.235".
        this(value, new ServerVirtualCurrency(currencyId));
    }

    public CurrencyAmount(BigDecimal value, VirtualCurrency currency)
    {
        this.value = value;
        this.currency = currency;
    }

    public BigDecimal getValue()
    {
        return value;
    }

    public VirtualCurrency getCurrency()
    {
        return currency;
    }

    public String toString(VirtualCurrency.DisplayMode mode)
    {
        if (currency != null)
            return currency.valueToString(value, mode);
        // With no currency, falls back to the raw BigDecimal text, or null when both are absent.
        if (value != null)
            return value.toString();
        return null;
    }
}
