/*
 * Maps the server's status ids to states by a linear search over the values.
 */
package com.misarel.shop.api;

import java.util.Objects;

/**
 * An order's state by the server's status id; an unknown or missing id gives UNKNOWN.
 */
public enum OrderStatus {
    /**
     * UNKNOWN holds a null id, so get(null) matches it directly; get(7) matches nothing and also
     * returns UNKNOWN.
     */
    UNKNOWN(null), QUOTED(1), CONFIRMED(2), DELIVERED(3), CANCELED(4), FAILED(5);

    private final Integer id;

    OrderStatus(Integer id) {
        this.id = id;
    }

    public static OrderStatus get(Integer id) {
        for (OrderStatus value : values()) {
            if (Objects.equals(value.id, id)) return value;
        }
        return UNKNOWN;
    }

    public Integer getId() {
        return id;
    }
}
