/*
 * Read-only accessors; status and next action come as this package's own enum and interface.
 */
package com.misarel.shop.api;

import java.util.List;

/**
 * An order of a shop product, as the server keeps it.
 */
public interface Order {
    Integer getId();

    String getPartnerOrderId();

    OrderStatus getStatus();

    OrderAction getOrderAction();

    List<Coupon> getCouponList();

    String dateToString();

    String getDescription();
}
