/*
 * Three data-free constants; each action is identified only by its name.
 */
package com.misarel.shop.core.engine.util;

/**
 * User actions tagged on the shop screens' APM spans.
 */
public enum UserAction
{
    VISIT_PRODUCT_DETAILS,
    CLICK_BUY_PRODUCT,
    VISIT_COUPON_DETAILS
}
