/*
 * A read-only view of a coupon plus two consume calls that report back through an optional
 * lifecycle-aware callback.
 */
package com.misarel.shop.api;

import androidx.annotation.Nullable;

import com.misarel.sdk.api.util.LifecycleServiceCallback;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

/**
 * A coupon that an order delivered: its code, dates and state.
 */
public interface Coupon {
    Integer getId();

    Product getProduct();

    Boolean isValid();

    Boolean isExpired();

    Boolean isConsumed();

    LocalDateTime getPurchaseDate();

    LocalDateTime getConsumptionDate();

    void consume(@Nullable LifecycleServiceCallback<Coupon> callback);

    /**
     * Same as the other consume, but it also passes a tags string.
     */
    void consume(String tags, @Nullable LifecycleServiceCallback<Coupon> callback);

    CouponCodeType getCodeType();

    String getCode();

    String getExtraText();

    String getTags();

    LocalDate getExpiryDate();

    RedemptionStatus getRedemptionStatus();
}
