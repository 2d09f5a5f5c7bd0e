/*
 * Carries payment data for a REST exchange: an Adyen SDK token, a return URL and a payment result,
 * each serialized by Jackson from its private field. The setters return this, so the three values
 * can be chained onto one instance.
 */
package com.misarel.shop.core.legacy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;

public class PaymentInfo implements RestObject
{

    @JsonProperty
    private String adyenSdkToken;

    @JsonProperty
    private String adyenReturnUrl;

    @JsonProperty
    private String adyenPaymentResult;


    /**
     * Jackson needs this no-argument constructor to create instances.
     */
    public PaymentInfo()
    {
    }


    /**
     *
     * @param adyenSdkToken the Adyen SDK token
     * @return this instance
     */
    public PaymentInfo setAdyenSdkToken( String adyenSdkToken )
    {
        this.adyenSdkToken = adyenSdkToken;
        return this;
    }


    public PaymentInfo setAdyenReturnUrl( String adyenReturnUrl )
    {
        this.adyenReturnUrl = adyenReturnUrl;
        return this;
    }


    public PaymentInfo setAdyenPaymentResult( String adyenPaymentResult )
    {
        this.adyenPaymentResult = adyenPaymentResult;
        return this;
    }
}
