package com.misarel.shop.core.legacy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.shop.api.OrderAction;

/**
 * A ServerOrderAction contains the action attached to an order: its type, the product it refers to
 * and the texts and image to present with it.
 */
public class ServerOrderAction implements RestObject, OrderAction {

    /**
     * These fields are filled only by Jackson and have no setters. Each one stays null when its
     * key is absent from the JSON.
     */
    @JsonProperty
    Integer productId;
    @JsonProperty
    Type type;
    @JsonProperty
    MultiMediaFile image;
    @JsonProperty
    String title, body, prompt;

    @Override
    public Integer getProductId() {
        return productId;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public MultiMediaFile getImage() {
        return image;
    }

    @Override
    public String getPrompt() {
        return prompt;
    }
}
