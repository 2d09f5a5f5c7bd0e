/*
 * Receives the result of submitCoupon: success, or an EQError carrying a code and a message.
 */
package com.v3d.equalcore.external;

import com.v3d.equalcore.external.exception.EQError;

/**
 * Told of the outcome of a coupon submission.
 */
public interface EQCouponListener {

    void onSuccess();

    void onError(EQError error);
}
