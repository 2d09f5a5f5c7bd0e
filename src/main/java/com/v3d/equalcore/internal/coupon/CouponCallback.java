package com.v3d.equalcore.internal.coupon;

import com.v3d.equalcore.internal.exception.EQTechnicalException;

/**
 * The provider coupon callback.
 */
public interface CouponCallback {

    /**
     * Called when the coupon has been validated on the server.
     *
     */
    void onSuccess();

    /**
     * Called when an error occurred.
     *
     * @param exception The exception
     */
    void onError(EQTechnicalException exception);
}
