/*
 * Implements the shop service by delegating to the legacy MisarelShop singleton, which it fetches
 * again with MisarelShop.get() on each call rather than storing it. The synchronous getters return
 * new wrappers (ShopImpl, OrdersImpl) over data already held locally, while the download methods
 * start legacy requests and forward the results to the caller's callback. Single-order and
 * single-product downloads funnel into the private downloadOrders or into the legacy
 * downloadProduct, passing null for whichever identifier is not in use.
 */
package com.misarel.shop.core.services;

import androidx.annotation.Nullable;

import com.misarel.sdk.androidlib.multimedia.CurrencyAmount;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.init.SdkConfigurable;
import com.misarel.sdk.javalib.init.SdkServiceProvider;
import com.misarel.shop.api.Order;
import com.misarel.shop.api.OrderStatus;
import com.misarel.shop.api.Orders;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.Shop;
import com.misarel.shop.api.ShopService;
import com.misarel.shop.core.engine.ServerOrders;
import com.misarel.shop.core.legacy.MisarelShop;
import com.misarel.shop.core.legacy.ServerProduct;

/**
 * Service provider behind ShopService. Each Shop it hands out is a new ShopImpl over the legacy
 * MisarelShop.
 */
@SdkServiceProvider
public class ShopServiceImpl extends SdkConfigurable implements ShopService {

    @Override
    public Shop getShop() {
        // A new ShopImpl on each call, so each instance binds to whatever MisarelShop.get()
        // returns at that moment.
        return new ShopImpl();
    }

    @Override
    public void downloadShop(LifecycleServiceCallback<Shop> callback, boolean icons) {

        // The refreshed MisarelShop given to onSuccess is not used directly. A new ShopImpl is
        // built, and it reads MisarelShop.get() again.
        MisarelShop.get().refreshShop(new SimpleCallback<MisarelShop>() {

            @Override
            public void onSuccess(MisarelShop data) {
                callback.onSuccess(new ShopImpl());
            }

            @Override
            public void onFailure(Object error) {
                callback.onFailure((ServiceFailure) error);
            }
        }, icons);

    }

    @Override
    public void orderCustomProduct(String partnerProductId, String orderId,
                                   String orderLine, CurrencyAmount price,
                                   Integer quantity, LifecycleServiceCallback<Order> callback) {
        try {
            // Defines a product on the fly from the caller's id, order-line text and price, then
            // orders it through ProductImpl, which reports the outcome to the callback.
            ServerProduct localProduct = MisarelShop.get().defineLocalProduct(
                    partnerProductId, orderLine, price);

            new ProductImpl(localProduct).orderProduct(orderId, quantity, callback);

        } catch (Exception e) {
            // Any exception thrown while defining or ordering, not only a missing product, reaches
            // the callback as RESOURCE_NOT_FOUND, so nothing is thrown to the caller.
            callback.onFailure(new ServiceFailure(ServiceResult.RESOURCE_NOT_FOUND, "Product not valid"));
        }
    }

    @Override
    public com.misarel.shop.api.Orders getOrders() {
        // Reads ServerOrders from the SDK configuration on each call and wraps it, so the result
        // reflects whatever orders were last stored there.
        return new OrdersImpl(Sdk.conf().getProperty(ServerOrders.class));
    }

    @Override
    public Order getOrder(String orderPublicId) {
        // Looks the order up in locally held orders; nothing is downloaded.
        return getOrders().getOrder(orderPublicId);
    }

    @Override
    public Order getOrder(Integer orderKey) {
        return getOrders().getOrder(orderKey);
    }

    @Override
    public void downloadOrders(LifecycleServiceCallback<com.misarel.shop.api.Orders> callback) {
        // Passes null for every filter, so the legacy shop decides what an unfiltered order
        // download returns.
        downloadOrders(null, null, null, null, callback);
    }

    @Override
    public void downloadOrder(Integer recordId, LifecycleServiceCallback<Order> callback) {
        downloadOrder(recordId, null, callback);
    }

    @Override
    public void downloadProduct(Integer recordId, LifecycleServiceCallback<Product> callback) {
        // Only one identifier is set and the other is null: this overload looks up by recordId,
        // and the one below looks up by partnerProductId.
        MisarelShop.get().downloadProduct(recordId, null, callback);
    }

    @Override
    public void downloadProduct(String partnerProductId, LifecycleServiceCallback<Product> callback) {
        MisarelShop.get().downloadProduct(null, partnerProductId, callback);
    }

    @Override
    public void downloadOrder(String orderPublicId, LifecycleServiceCallback<Order> callback) {
        downloadOrder(null, orderPublicId, callback);
    }

    private void downloadOrder(Integer recordId, String orderPublicId, LifecycleServiceCallback<Order> callback) {
        // Reuses the list download with only one identifier set, and turns the Orders result into
        // a single Order by taking element 0.
        downloadOrders(recordId, orderPublicId, null, null, new LifecycleServiceCallback<Orders>() {

            @Override
            public void onSuccess(Orders data) {
                callback.onSuccess(data.get(0));
            }

            @Override
            public void onFailure(ServiceFailure error) {
                callback.onFailure(error);
            }
        });
    }

    private void downloadOrders(Integer orderId, String orderPublicId, OrderStatus orderStatus,
                                Boolean includeProducts, @Nullable LifecycleServiceCallback<Orders> callback) {

        // Plain pass-through; the callback may be null, as its annotation allows.
        MisarelShop.get().downloadOrders(orderId, orderPublicId, orderStatus, includeProducts, callback);
    }

}
