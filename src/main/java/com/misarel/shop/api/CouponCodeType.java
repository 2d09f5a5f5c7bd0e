/*
 * Maps the server's numeric code type ids to the three display kinds by a linear search.
 */
package com.misarel.shop.api;

import java.util.Objects;

/**
 * How a coupon's code is shown, by the server's code type id; an unknown id gives null.
 */
public enum CouponCodeType {
    TEXT_CODE(1), QR_CODE(2), BAR_CODE(3);

    private final int id;

    CouponCodeType(int id) {
        this.id = id;
    }

    public static CouponCodeType fromId(Integer id) {
        for (CouponCodeType value : values()) {
            // Objects.equals boxes the int id, so a null argument matches nothing and gives null;
            // fromId(2) gives QR_CODE.
            if (Objects.equals(value.id, id)) return value;
        }
        return null;
    }
}
