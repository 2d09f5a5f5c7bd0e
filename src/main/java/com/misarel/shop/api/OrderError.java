/*
 * Maps numeric order status codes to error constants, each paired with a string resource id for
 * the message to show.
 */
package com.misarel.shop.api;

import com.misarel.sdk.oem.byu.R;

import java.util.Objects;

public enum OrderError {
    UNKNOWN(null,R.string.sdk_error_something_went_wrong_try_again),
    /**
     * Code 0 marks success but still carries the generic message resource.
     */
    NO_ERROR(0, R.string.sdk_error_something_went_wrong_try_again),
    NO_USERID(1001, R.string.sdk_error_cannot_find_user_id),
    QUANTITY_TOOHIGH(1002, R.string.sdk_error_quantity_too_high),
    QUANTITY_TOOLOW(1003, R.string.sdk_error_quantity_too_low),
    STOCK_TOOLOW(1004, R.string.sdk_error_product_unavailable),
    PRODUCT_UNAVAILABLE(1005, R.string.sdk_error_product_unavailable),
    ORDER_NOT_FOUND(1006, R.string.sdk_error_order_not_found),
    CANNOT_AFFORD(1007, R.string.sdk_error_cannot_afford),
    ORDER_INCORRECT(1008, R.string.sdk_error_order_incorrect);


    private Integer errorId;
    private Integer errorMessage;

    OrderError(Integer errorId, int errorMessage) {
        this.errorId = errorId;
        this.errorMessage = errorMessage;
    }

    /**
     * Scans linearly with null-aware equality: a null status matches UNKNOWN, whose id is null,
     * and any code not listed, e.g. 1009, also returns UNKNOWN.
     */
    public static OrderError get(Integer statusId){
        for (OrderError value : values()) {
            if(Objects.equals(value.errorId, statusId)) return value;
        }
        return UNKNOWN;
    }
    public Integer getId(){
        return errorId;
    }

    public Integer getErrorMessage() {
        return errorMessage;
    }
}
