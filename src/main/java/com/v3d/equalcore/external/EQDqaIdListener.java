/*
 * Reports acceptance or rejection of the DQA id and, through its own pair of methods, the success
 * or failure of a coupon.
 */
package com.v3d.equalcore.external;

import com.v3d.equalcore.external.exception.EQError;

/**
 * Told of the outcome of the DQA id's check.
 */
public interface EQDqaIdListener {

    void onDqaIdAccepted();

    void onError(EQError error);

    void onCouponSuccess();

    void onCouponFailed(EQError error);
}
