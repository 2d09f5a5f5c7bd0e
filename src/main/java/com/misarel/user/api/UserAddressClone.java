/*
 * Adds setters to the address view, and each returns the clone so edits can be chained before the
 * clone is uploaded; getId and isVerified have no setter, so they keep the values that were read.
 */
package com.misarel.user.api;

/**
 * An editable copy of the address, sent with UserService.uploadUserAddress.
 */
public interface UserAddressClone extends UserAddress {
    UserAddressClone setFirstName(String firstName);

    UserAddressClone setLastName(String lastName);

    UserAddressClone setPhoneNumber(String phoneNumber);

    UserAddressClone setStreetName(String streetName);

    UserAddressClone setStreetNumber(String streetNumber);

    UserAddressClone setStreetNumberExt(String streetNumberExt);

    UserAddressClone setCityName(String cityName);

    UserAddressClone setPostcode(String postcode);
}
