/*
 * Declaration order carries the ranking, so ordinal comparisons follow it, with NONE lowest.
 */
package com.misarel.user.api;

/**
 * The user's membership level at the partner, lowest first.
 */
public enum MemberShip {
    NONE,
    UNVERIFIED,
    BASIC,
    REGULAR,
    PREMIUM
}
