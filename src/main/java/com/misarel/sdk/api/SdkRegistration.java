/*
 * Carries the outcome of an SDK registration: either the keys and ids for a partner, or a
 * ServiceFailure, in a Serializable holder.
 */
package com.misarel.sdk.api;

import com.misarel.sdk.javalib.callbacks.ServiceFailure;

import java.io.Serializable;
import java.util.Objects;

public class SdkRegistration implements Serializable {

    private Integer id = null;
    private String partnerKey;
    private String sdkKey;
    private String partnerName;
    private Integer registrationId;
    private ServiceFailure failure;

    /**
     * Note the order: sdkKey comes before partnerKey.
     */
    public SdkRegistration(Integer id, String sdkKey, String partnerKey, String partnerName, Integer registrationId) {
        this.id = id;
        this.sdkKey = sdkKey;
        this.partnerKey = partnerKey;
        this.partnerName = partnerName;
        this.registrationId = registrationId;
    }

    public SdkRegistration(ServiceFailure failure) {
        this.failure = failure;
    }

    public SdkRegistration() {
    }

    public Integer getId() {
        return id;
    }

    public String getPartnerKey() {
        return partnerKey;
    }

    public String getPartnerName() {
        return partnerName;
    }

    /**
     * Objects.equals treats two nulls as equal, so an instance without keys matches null
     * arguments.
     */
    public boolean isValid(String partnerKey, String sdkKey) {
        return Objects.equals(partnerKey, this.partnerKey) && Objects.equals(sdkKey, this.sdkKey);
    }

    public boolean isValid(String partnerKey) {
        return Objects.equals(partnerKey, this.partnerKey);
    }

    /**
     * Needs both keys, so instances from the failure or no-argument constructors always return
     * false.
     */
    public boolean isValid() {
        return this.partnerKey != null && this.sdkKey != null;
    }

    /**
     * Each call returns a fresh empty instance whose isValid() is false.
     */
    public static SdkRegistration getDefaultValue() {
        return new SdkRegistration();
    }

    public static boolean isPersistent() {
        return true;
    }

    public Integer getRegistrationId() {
        return registrationId;
    }

    public ServiceFailure getFailure() {
        return failure;
    }
}
