/*
 * Adapts the legacy shop singleton to the public Shop interface by sending every lookup to the
 * MisarelShop instance captured in the constructor and wrapping each ServerProduct or ServerCoupon
 * it returns in ProductImpl or CouponImpl. The fragment, screen and intent methods do not use that
 * instance. They create new UI fragments or Intents aimed at ShopContainerActivity, with the item
 * id and a START_VIEW value in the extras. A null list from the legacy shop becomes an empty list,
 * while a missing single item stays null.
 */
package com.misarel.shop.core.services;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.sdk.androidlib.multimedia.CurrencyAmount;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.exceptions.SdkException;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.Shop;
import com.misarel.shop.core.engine.ui.OrderListFragment;
import com.misarel.shop.core.engine.ui.ProductListFragment;
import com.misarel.shop.core.engine.ui.ShopContainerActivity;
import com.misarel.shop.core.engine.ui.transactions.TransactionsFragment;
import com.misarel.shop.core.legacy.MisarelShop;
import com.misarel.shop.core.legacy.ServerCoupon;
import com.misarel.shop.core.legacy.ServerProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that exposes the legacy MisarelShop through the public Shop API. Server products and
 * coupons are always wrapped before they are returned.
 */
public class ShopImpl implements Shop {

    /**
     * Legacy shop that all data calls go to; it is set once in the constructor and never
     * reassigned in this class.
     */
    MisarelShop shop;

    public ShopImpl() {
        // Captures whatever MisarelShop.get() returns at construction, and every later call goes to
        // that instance.
        this.shop = MisarelShop.get();
    }

    @Override
    public List<Product> getProducts() {
        // Delegates with a null filter, so the legacy shop decides what an unfiltered request
        // returns.
        return getProducts(null);
    }

    @Override
    public List<Product> getProducts(Filter filter) {
        List<ServerProduct> products = shop.getProducts(filter);
        // A fresh list is returned even when the legacy shop gives null, so callers can iterate
        // without a null check. For example, a null server list gives an empty list, and three
        // server products give three ProductImpl wrappers in the same order.
        List<Product> result = new ArrayList<>();

        if (products != null) {
            for (ServerProduct product : products) {
                result.add(new ProductImpl(product));
            }
        }

        return result;
    }

    @Override
    public Product getProduct(String partnerProductId) {
        ServerProduct product = shop.getProduct(partnerProductId);
        // A null from the legacy lookup is returned as null rather than wrapped, so callers must
        // check for a missing product; the record-id overload below behaves the same way.
        return product == null ? null : new ProductImpl(product);
    }

    @Override
    public Product getProduct(Integer recordId) {
        ServerProduct product = shop.getProduct(recordId);
        return product == null ? null : new ProductImpl(product);
    }

    @Override
    public Product defineProduct(String partnerProductId, String sdkProductName, CurrencyAmount sdkProductPrice) throws SdkException {
        // Defines the product through the legacy defineLocalProduct call and wraps the result; any
        // SdkException it throws propagates to the caller.
        return new ProductImpl(shop.defineLocalProduct(partnerProductId, sdkProductName, sdkProductPrice));
    }

    @Override
    public List<Coupon> getCoupons(Filter filter) {
        List result = new ArrayList();
        List<ServerCoupon> serverCoupons = shop.getCoupons(filter);

        if (serverCoupons != null) {
            for (ServerCoupon serverCoupon : serverCoupons) {
                result.add(new CouponImpl(serverCoupon));
            }
        }

        return result;
    }

    @Override
    public VirtualCurrency getCurrency(Integer currencyId) {
        // The legacy currency object is returned as it is, with no wrapper, unlike products and
        // coupons.
        return shop.getCurrency(currencyId);
    }

    @Override
    public Fragment getProductListInstance() {
        return new ProductListFragment();
    }

    @Override
    public Fragment getCouponListInstance() {
        return new OrderListFragment();
    }

    @Override
    public Fragment getTransactionListInstance() {
        return new TransactionsFragment();
    }

    @Override
    public void showProductDetailsScreen(Activity parent, int productId, int requestCode) {
        // The Intent is built from the SDK context but started from parent, so the result is
        // delivered back to parent with requestCode.
        Intent intent = new Intent(Sdk.env().getContext(), ShopContainerActivity.class);
        intent.putExtra("PRODUCT_ID", productId);
        // START_VIEW selects the product-details view of the container activity, and PRODUCT_ID
        // carries which product to show.
        intent.putExtra("START_VIEW", ShopContainerActivity.PRODUCT_DETAILS);
        parent.startActivityForResult(intent, requestCode);
    }

    @Override
    public void showCouponDetailsScreen(Activity parent, int couponId, int requestCode) {
        throw new NotImplementedException();
    }

    @Override
    public Intent getProductDetailIntent(int productId) {
        // Carries the same extras as showProductDetailsScreen but is returned unstarted, so the
        // caller decides how to launch it; putExtra returns the Intent, which makes the chained
        // call possible.
        Intent intent = new Intent(Sdk.env().getContext(), ShopContainerActivity.class);
        intent.putExtra("PRODUCT_ID", productId)
                .putExtra("START_VIEW", ShopContainerActivity.PRODUCT_DETAILS);

        return intent;
    }

    @Override
    public Intent getCouponDetailIntent(int couponId) {
        // Built like the product intent, but the id travels under the COUPON_ID key.
        Intent intent = new Intent(Sdk.env().getContext(), ShopContainerActivity.class);
        intent.putExtra("COUPON_ID", couponId)
                .putExtra("START_VIEW", 1);

        return intent;
    }

    @Override
    public Coupon getCoupon(Integer recordId) {
        ServerCoupon serverCoupon = shop.getCoupon(recordId);
        // As with products, a missing coupon yields null instead of a wrapper.
        return serverCoupon == null ? null : new CouponImpl(serverCoupon);
    }

}
