/*
 * Adapts a server coupon to the public Coupon interface. Most getters hand the call straight to
 * the wrapped ServerCoupon. Consuming a coupon asks the shop backend to redeem it and reports a
 * new wrapper built from the server's reply.
 */
package com.misarel.shop.core.services;

import androidx.annotation.Nullable;

import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.CouponCodeType;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.RedemptionStatus;
import com.misarel.shop.core.legacy.MisarelShop;
import com.misarel.shop.core.legacy.ServerCoupon;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class CouponImpl implements Coupon {

    /**
     * Every getter dereferences this, so it must not be null.
     */
    ServerCoupon coupon;

    public CouponImpl(ServerCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public Integer getId() {
        return coupon.getId();
    }

    @Override
    public Product getProduct() {
        // Builds a fresh ProductImpl wrapper on each call.
        return new ProductImpl(coupon.getProduct());
    }

    @Override
    public Boolean isValid() {
        return coupon.isValid();
    }

    @Override
    public Boolean isExpired() {
        return coupon.isExpired();
    }

    @Override
    public Boolean isConsumed() {
        return coupon.isConsumed();
    }

    @Override
    public LocalDateTime getPurchaseDate() {
        return coupon.getPurchaseDate();
    }

    @Override
    public LocalDateTime getConsumptionDate() {
        return coupon.getConsumptionDate();
    }

    @Override
    public void consume(@Nullable LifecycleServiceCallback<Coupon> callback) {
        // Consumes without tags.
        consume(null, callback);
    }

    @Override
    public void consume(String tags, @Nullable LifecycleServiceCallback<Coupon> callback) {

        // Sends the coupon's own id and shop id. On success the caller gets a new CouponImpl
        // around the returned server data, and this instance's wrapped coupon is left as it was.
        MisarelShop.get().consumeCoupon(getId(), coupon.getShopId(), tags, new SimpleCallback<ServerCoupon>() {
            @Override
            public void onSuccess(ServerCoupon data) {
                if (callback != null) {
                    callback.onSuccess(new CouponImpl(data));
                }
            }

            @Override
            public void onFailure(Object error) {
                // The error is passed on to the caller as a ServiceFailure.
                ServiceFailure failure = (ServiceFailure) error;
                if (callback != null) {
                    callback.onFailure(failure);
                }
            }
        });
    }

    @Override
    public CouponCodeType getCodeType() {
        return coupon.getCodeType();
    }

    @Override
    public String getCode() {
        return coupon.getCode();
    }

    @Override
    public String getExtraText() {
        return coupon.getExtraText();
    }

    @Override
    public String getTags() {
        return coupon.getTags();
    }

    @Override
    public LocalDate getExpiryDate() {
        return coupon.getExpiryDate();
    }

    @Override
    public RedemptionStatus getRedemptionStatus() {
        return coupon.getRedemptionStatus();
    }
}
