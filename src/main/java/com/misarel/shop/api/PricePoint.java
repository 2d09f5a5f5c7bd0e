/*
 * BigDecimal keeps both amounts exact, free of binary rounding.
 */
package com.misarel.shop.api;

import java.math.BigDecimal;

/**
 * One way to pay for a product: its points and its money price.
 */
public interface PricePoint {
    BigDecimal getPoints();

    BigDecimal getPrice();
}
