/*
 * Gives access to a shop's catalog. Products and coupons can be looked up by numeric id or partner
 * id, or listed through a Filter. Currencies can be looked up by id, and there are Android
 * fragments, intents and activity launches for list and detail screens. defineProduct builds a
 * product from a title, description and price and may throw SdkException.
 */
package com.misarel.shop.api;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.misarel.sdk.androidlib.multimedia.CurrencyAmount;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.javalib.exceptions.SdkException;

import java.util.List;

public interface Shop {

    Coupon getCoupon(Integer couponId);

    Fragment getCouponListInstance();

    Intent getCouponDetailIntent(int couponId);

    default List<Product> getProducts() {
        return getProducts(null);
    }

    /**
     * resultCode is passed with the launch so the calling activity can tell the result apart.
     */
    void showCouponDetailsScreen(Activity activity, int couponId, int resultCode);

    Product getProduct(Integer productId);

    Product getProduct(String partnerProductId);

    Fragment getProductListInstance();

    Intent getProductDetailIntent(int productId);

    List<Product> getProducts(Filter filter);

    VirtualCurrency getCurrency(Integer currencyId);

    Product defineProduct(String title, String description, CurrencyAmount price) throws SdkException;

    List<Coupon> getCoupons(Filter filter);

    Fragment getTransactionListInstance();

    void showProductDetailsScreen(Activity activity, int productId, int resultCode);
}
