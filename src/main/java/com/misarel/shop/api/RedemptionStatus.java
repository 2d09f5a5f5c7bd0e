/*
 * Plain enum of four states with no fields or lookup method.
 */
package com.misarel.shop.api;

/**
 * A coupon's redemption state as the server names it; a name it doesn't know reads as UNKNOWN.
 */
public enum RedemptionStatus {
    UNKNOWN, PENDING, REDEEMED, FAILED
}
