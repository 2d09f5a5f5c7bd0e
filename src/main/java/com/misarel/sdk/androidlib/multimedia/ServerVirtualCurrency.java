/*
 * Describes a server-defined virtual currency and formats amounts in it. A valid ISO code in the
 * JSON resolves to a Java Currency, whose name, symbol and fraction digits then override the
 * server fields. valueToString rounds to the fraction digits, adds German grouping when the text
 * is a whole int, then adds a name or symbol by display mode.
 */
package com.misarel.sdk.androidlib.multimedia;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)

public class ServerVirtualCurrency
        implements RestObject, VirtualCurrency
{
    @JsonIgnore
    private Currency currency;

    @JsonProperty @Loggable
    private Integer id;

    @JsonProperty
    private String name;

    @JsonProperty
    private String symbol;

    @JsonProperty
    private Integer fractionalDigits;

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private MultiMediaFile icon;

    public ServerVirtualCurrency() {}
    public ServerVirtualCurrency(Integer id) { this.id = id;}

    /**
     * Private setter mapped to the JSON property "isoCurrency". An unknown code is ignored,
     * leaving currency null so the server fields stay in use.
     */
    @JsonProperty private void setIsoCurrency(String isoCurrencyCode)
    {
        if (isoCurrencyCode != null)
            try {
                currency = Currency.getInstance(isoCurrencyCode);
            } catch (Exception ex) {}
    }

    @Override
    public String getDisplayName() {
        if (currency != null)
            return currency.getDisplayName();
        return name == null ? "" : name.trim();
    }

    @Override
    public MultiMediaFile getIcon() { return icon; }

    @Override
    public String getSymbol() {
        if (currency != null)
            return currency.getSymbol();
        // Drops the "+" placement marker that valueToString reads from the raw symbol.
        return symbol != null ? symbol.replace("+", "").trim() : "";
    }

    @Override
    public int getDefaultFractionDigits() {
        if (currency != null)
            return currency.getDefaultFractionDigits();
        return fractionalDigits == null ? 0 : fractionalDigits;
    }

    @Override
    public String valueToString(BigDecimal value, DisplayMode mode)
    {
        // Rounds half up, so 2.345 with 2 digits becomes "2.35"; a null value becomes "-".
        String result = value == null ? "-" : value.setScale(getDefaultFractionDigits(), BigDecimal.ROUND_HALF_UP).toString();

        final DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.GERMAN);
        formatter.applyPattern("#,###");

        // Grouping only applies when the text parses as an int: with 0 digits 1234567 becomes
        // "1.234.567", while "1234.50" or "-" stay unchanged.
        try { result = formatter.format(Integer.parseInt(result));} catch (Exception e){};

        if(mode == null)
            mode = DisplayMode.NORMAL;

        switch (mode)
        {
            case NORMAL:
            default:
                // NORMAL turns a missing value into null, while NULL_SAFE keeps "-".
                if(value == null)
                    result = null;
                break;

            case WITH_NAME:
                result += (name == null ? "" : " " + name);
                break;

            case WITH_SYMBOL:
                // A leading "+" puts the symbol after the amount ("+€" gives "5€"), and a trailing
                // one puts it before ("$+" gives "$5"). Without a marker, the resolved symbol is
                // prefixed; a null server symbol adds nothing.
                if(symbol != null) {
                    if (symbol.startsWith("+"))
                        result += symbol.substring(1);
                    else if (symbol.endsWith("+"))
                        result = symbol.substring(0, symbol.length() - 1) + result;
                    else
                        result = getSymbol() + result;
                }
                break;

            case NULL_SAFE:
                break;
        }
        return result;
    }

    @Override
    public Integer getCurrencyId()
    {
        return id;
    }
}
