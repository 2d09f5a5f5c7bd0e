/*
 * Receives a coupon task's single outcome, delivered by CouponHandler on its looper.
 */
package com.v3d.equalcore.internal.coupon;

import com.v3d.equalcore.internal.exception.EQTechnicalException;

interface CouponMessageListener {

    void onSuccess ();

    void onError (EQTechnicalException exception);

}
