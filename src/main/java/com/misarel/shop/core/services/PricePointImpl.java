/*
 * Holds a price option as a point amount plus an optional money price, either read from JSON or
 * built from a server product. The id is set only through JSON.
 */
package com.misarel.shop.core.services;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.shop.api.PricePoint;
import com.misarel.shop.core.legacy.ServerProduct;

import java.math.BigDecimal;

public class PricePointImpl implements PricePoint, RestObject {
    @JsonProperty
    public Integer id;

    @JsonProperty public BigDecimal points;
    @JsonProperty public BigDecimal price;

    public PricePointImpl(ServerProduct product) {
        // Points come from the product's price. The money price is converted through a double, so
        // BigDecimal.valueOf gives the double's shortest text form, e.g. 2.5 becomes 2.5. With no
        // pay value, price stays null.
        this.points = product.getPrice();
        if (product.getPay() != null) {
            this.price = BigDecimal.valueOf(product.getPay().doubleValue());
        }
    }

    public PricePointImpl() {
    }

    @Override
    public BigDecimal getPoints() {
        return points;
    }

    @Override
    public BigDecimal getPrice() {
        return price;
    }
}
