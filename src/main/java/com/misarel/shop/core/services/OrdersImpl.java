/*
 * Holds orders as a list and lets callers observe order changes through the SDK configuration.
 * Server order updates are turned into OrdersImpl instances before they reach observers. Lookups
 * scan the list for the first order with a matching partner or record id.
 */
package com.misarel.shop.core.services;

import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.shop.api.Order;
import com.misarel.shop.api.Orders;
import com.misarel.shop.core.engine.ServerOrders;
import com.misarel.shop.core.legacy.ServerOrder;

import java.util.ArrayList;
import java.util.Objects;

public class OrdersImpl extends ArrayList<Order> implements Orders {

    public OrdersImpl() {
        super();
    }

    public OrdersImpl(ServerOrders orderList) {
        // A null server list gives an empty collection.
        super((orderList == null)
                ? new ArrayList<ServerOrder>()
                : orderList);
    }

    @Override
    public void addObserver(DataObserver<Orders> dataObserver) {

        // Adds a bridge observer that wraps each ServerOrders update in an OrdersImpl and forwards
        // it. The caller's observer is then also registered for Orders directly, so it gets both
        // kinds of update.
        Sdk.conf().addObserver(ServerOrders.class, new DataObserver<ServerOrders>() {
            {
                // removing the outer observer also detaches this bridging observer
                dataObserver.setRemover(() -> Sdk.conf().removeObserver(ServerOrders.class, this));
            }

            @Override
            public void update(ServerOrders data) {
                dataObserver.update(new OrdersImpl(data));
            }
        });

        Sdk.conf().addObserver(Orders.class, dataObserver);
    }

    @Override
    public void removeObserver(DataObserver<Orders> dataObserver) {
        // Removes only the direct Orders registration. The ServerOrders bridge goes through the
        // remover that addObserver set on the observer.
        Sdk.conf().removeObserver(Orders.class, dataObserver);
    }

    @Override
    public Order getOrder(String orderId) {
        // Linear scan that returns the first match, or null if there is none. Objects.equals lets
        // a null id match orders whose id is null.
        for (Order entry : this) {
            if (Objects.equals(entry.getPartnerOrderId(), orderId)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public Order getOrder(Integer recordId) {
        for (Order entry : this) {
            if (Objects.equals(entry.getId(), recordId)) {
                return entry;
            }
        }
        return null;
    }
}
