/*
 * Declares the SDK service for the shop. Download methods deliver a Shop, Orders, a single Order
 * or a Product through lifecycle callbacks, while the matching getters return what the service
 * already holds. Orders and products can be addressed by numeric id or by partner id string.
 */
package com.misarel.shop.api;

import com.misarel.sdk.androidlib.multimedia.CurrencyAmount;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.init.SdkService;

@SdkService
public interface ShopService extends SdkPublicService {
    Shop getShop();

    void downloadShop(LifecycleServiceCallback<Shop> callback, boolean cache);

    Orders getOrders();

    void downloadOrders(LifecycleServiceCallback<Orders> callback);

    /**
     * Defaults cache to true.
     */
    default void downloadShop(LifecycleServiceCallback<Shop> callback) {
        downloadShop(callback, true);
    }

    void downloadOrder(String partnerOrderId, LifecycleServiceCallback<Order> callback);

    Order getOrder(String partnerId);

    Order getOrder(Integer orderId);

    void downloadOrder(Integer orderId, LifecycleServiceCallback<Order> callback);

    void downloadProduct(Integer id, LifecycleServiceCallback<Product> callback);

    void downloadProduct(String id, LifecycleServiceCallback<Product> callback);

    /**
     * Orders an item that is not in the catalog, described by title, description and price, under
     * the given partner order id.
     */
    void orderCustomProduct(String title, String description, String partnerOrderId, CurrencyAmount price, Integer quantity, LifecycleServiceCallback<Order> callback);
}
