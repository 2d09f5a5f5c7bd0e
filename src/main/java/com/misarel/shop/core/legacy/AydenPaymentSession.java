/*
 * A serializable REST data holder with two package-private fields that Jackson maps by their own
 * names; it declares no accessors.
 */
package com.misarel.shop.core.legacy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;

import java.io.Serializable;

/**
 * The payment provider's session that the server opens for an order to be paid in money.
 */
public class AydenPaymentSession implements Serializable, RestObject {
    @JsonProperty
    String id;

    @JsonProperty
    String sessionData;
}
