/*
 * Holds an image's title, numeric key and media file as read from JSON, with read-only getters.
 */
package com.misarel.shop.core.legacy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;

public class ShopImage {

    @JsonProperty private String title;
    @JsonProperty private Integer imageKey;
    @JsonProperty private MultiMediaFile image;

    public String getTitle() {
        return title;
    }
    public Integer getImageKey() {
        return imageKey;
    }
    public MultiMediaFile getImage() {
        return image;
    }

}
