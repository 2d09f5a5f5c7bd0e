package com.misarel.shop.api;

import com.misarel.sdk.javalib.data.DataObserver;

import java.util.List;

/**
 * Orders can be downloaded with a {@link ShopService}
 */
public interface Orders extends List<Order> {

    /**
     * Looks up by numeric order id; the String overload looks up by partner id.
     */
    Order getOrder(Integer id);

    Order getOrder(String partnerId);

    void addObserver(DataObserver<Orders> observer);

    void removeObserver(DataObserver<Orders> observer);
}
