/*
 * A ServiceFailure whose message is the order error's enum name; it keeps the error itself for
 * callers.
 */
package com.misarel.shop.api;

import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;

/**
 * A failure that the shop server reported for an order, with the error that it named.
 */
public class OrderFailure extends ServiceFailure {
    private final OrderError orderError;

    public OrderFailure(ServiceResult serviceResult, OrderError orderError) {
        // A null orderError throws NullPointerException here, before the field is set.
        super(serviceResult, orderError.name());
        this.orderError = orderError;
    }

    public OrderError getOrderError() {
        return orderError;
    }

    public int getOrderErrorMessageId() {
        return orderError.getErrorMessage();
    }
}
