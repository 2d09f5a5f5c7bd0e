/*
 * Abstract JSON-mapped entry shared by provinces and interests: Jackson auto-detection is switched
 * off, so only the five @JsonProperty fields are read and written, and Lombok generates getters
 * for four of them.
 */
package com.misarel.user.core.services;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.user.api.Interest;
import com.misarel.user.api.Province;

import lombok.Getter;

// Only fields marked with @JsonProperty are serialised and deserialised
@JsonAutoDetect(
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        fieldVisibility  = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
/**
 * Class to implement the Interest and Province interfaces.
 */
public abstract class UserAspectImpl implements RestObject, Province, Interest
{
    //~: Instance Members
    @Getter()
    @JsonProperty
    private String key;

    @Getter()
    @JsonProperty
    private String text;

    @Getter()
    @JsonProperty
    private MultiMediaFile icon;

    /**
     * Mapped to and from JSON but given no generated getter.
     */
    @JsonProperty
    private Integer typeId;

    @JsonProperty
    @Getter()
    private Integer sort;
}
