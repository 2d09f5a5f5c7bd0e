/*
 * A read-only description of the next step, with a nested enum of three step kinds.
 */
package com.misarel.shop.api;

import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;

/**
 * What the server asks the user to do next for an order.
 */
public interface OrderAction {
    Integer getProductId();

    Type getType();

    String getTitle();

    String getBody();

    MultiMediaFile getImage();

    String getPrompt();

    enum Type {
        INFO, CONFIRM, PAYMENT
    }
}
