/*
 * Describes a purchasable shop item: identity, texts, media, price in a virtual currency,
 * availability, seller and membership entitlement. The three default orderProduct overloads all
 * delegate to the four-argument form, which implementations must provide, and the resulting order
 * arrives through the callback.
 */
package com.misarel.shop.api;

import android.graphics.drawable.Drawable;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.user.api.MemberShip;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public interface Product {

    Integer getId();

    String getTitle();

    String getDescription();

    MultiMediaFile getIcon();

    MultiMediaFile getImage();

    List<MultiMediaFile> getImages();

    Drawable getIconDrawable();

    boolean hasIconDrawable();

    boolean hasImageDrawable();

    BigDecimal getPrice();

    VirtualCurrency getCurrency();

    /**
     * Orders one unit with no explicit price point.
     */
    default void orderProduct(String orderId, LifecycleServiceCallback<Order> callback) {
        orderProduct(orderId,null,1,callback);
    }

    /**
     * Without an order id, null is passed for it as well as for the price point.
     */
    default void orderProduct(LifecycleServiceCallback<Order> callback) {
        orderProduct(null,null,1,callback);
    }

    /**
     * Passes quantity through unchanged, so a null quantity reaches the four-argument form as null
     * instead of defaulting to 1.
     */
    default void orderProduct(String orderId, Integer quantity, LifecycleServiceCallback<Order> callback) {
        orderProduct(orderId,null,quantity,callback);
    }

    void orderProduct(String orderId, PricePoint price, Integer quantity, LifecycleServiceCallback<Order> callback);

    Integer getCouponExpiryDays();

    String getPartnerProductId();

    Integer getAvailability();

    String getSellerName();

    Integer getCurrencyId();

    boolean isEntitled(MemberShip requirement);

    MemberShip getMemberShip();

    String getShortDescription();

    Object getAttribute(String key);

    HashMap<String,Object> getNotice();
}
