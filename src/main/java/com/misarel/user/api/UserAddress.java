/*
 * Read-only address fields plus a verified flag; this type has no setters, so an address is
 * changed by editing what getClone returns.
 */
package com.misarel.user.api;

/**
 * The user's postal address as the backend holds it.
 */
public interface UserAddress {
    Integer getId();

    String getFirstName();

    String getLastName();

    String getPhoneNumber();

    String getStreetName();

    String getStreetNumber();

    String getStreetNumberExt();

    String getCityName();

    String getPostcode();

    boolean isVerified();

    UserAddressClone getClone();
}
