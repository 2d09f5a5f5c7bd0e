/*
 * List of server orders that merges later downloads into itself.
 */
package com.misarel.shop.core.engine;

import com.misarel.mx.java.data.RestObject;
import com.misarel.shop.core.legacy.ServerOrder;

import java.util.ArrayList;
import java.util.Objects;

public class ServerOrders extends ArrayList<ServerOrder> implements RestObject {

    public void update(ServerOrders serverOrders) {
        // replace existing orders with the same id or partner order id
        for(ServerOrder newServerOrder : serverOrders) {
            // Ids are compared null-aware, so two orders with null ids count as the same. At most
            // one existing order is removed for each incoming order. The break right after remove
            // ends the for-each before its iterator can see the change. A replaced order moves to
            // the end, because the new one is appended.
            for (ServerOrder existingServerOrder: this)
                if (Objects.equals(newServerOrder.getId(), existingServerOrder.getId()) ||
                        (Objects.nonNull(newServerOrder.getPartnerOrderId()) &&
                        Objects.equals(newServerOrder.getPartnerOrderId(), existingServerOrder.getPartnerOrderId()))) {
                    remove(existingServerOrder);
                    break;
                }
            add(newServerOrder);
        }
    }
}
