/*
 * Identifies a user either by a phone number that starts with '+' or by an OEM id, optionally
 * together with a country code. Every constructor passes through create, which validates the input
 * and fills one of the two identity fields. toString writes the 'id/country' form that the String
 * constructor parses back.
 */
package com.misarel.user.api;

import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;

import java.io.Serializable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class UserId implements Serializable, Comparable<UserId> {

    private String phoneNumber;
    private String oemId;
    private String country;

    public enum Type {OEM_ID, PHONE_NUMBER}

    public UserId(Type type, String id) {
        create(type, id, null);
    }

    public UserId(Type type, String id, String country) {
        create(type, id, country);
    }

    /**
     * With no id, create falls back to the device's Android id from the SDK environment.
     */
    public UserId() {
        this(Type.OEM_ID, null);
    }

    public UserId(String id) {
        String type;
        String country;
        String identity;

        // Parses 'identity[/country]'. For example, '+34600/ES' gives a phone number with country
        // ES, while 'abc' gives OEM id abc with no country; segments after the second are ignored.
        String parts[] = StringUtils.split(id, "/");
        // A null string, an empty string or one made only of slashes yields no parts, so the id
        // falls back to the Android id.
        if (ArrayUtils.isEmpty(parts)) {
            create(Type.OEM_ID, null, null);
            return;
        }

        identity = parts[0];
        if (parts.length >= 2) country = parts[1]; else country = null;

        if (identity.startsWith("+")) {
            type = "P";
        }
        else {
            type = "O";
        }

        create(type.equals("P") ? Type.PHONE_NUMBER : Type.OEM_ID, identity, country);
    }

    private void create(Type type, String id, String country) {
        if (country != null) {
            if (country.length() < 2 || country.length() > 4) {
                throw new SdkRuntimeException("Invalid country code, should have two or three characters");
            }
            this.country = country;
        }

        switch (type) {
            case OEM_ID:
                if (id == null) {
                    oemId = Sdk.env().getAndroidId();
                }
                else {
                    // Rejecting '+' keeps the two forms apart, since the String constructor treats
                    // any identity that starts with '+' as a phone number.
                    if (id.contains("+")) {
                        throw new SdkRuntimeException("Invalid Oem Id, illegal characher '+'. Did you intend to specify a phone number?");
                    }
                    oemId = id;
                }
                break;

            case PHONE_NUMBER:
                if (id == null || !id.startsWith("+")) {
                    throw new SdkRuntimeException("Phone number " + id + " not valid, should start with '+'");
                }
                phoneNumber = id;
                break;

        }

    }

    @Override
    public String toString() {
        // Returns null rather than an empty string when neither identity is set.
        if (phoneNumber == null && oemId == null) {
            return null;
        }

        StringBuilder userId = new StringBuilder();

        userId.append(phoneNumber != null ? phoneNumber : oemId);
        userId.append(country != null ? "/" + country : "");

        return userId.toString();
    }

    public String getId() {
        return phoneNumber != null ? phoneNumber : oemId;
    }

    public boolean isPhoneNumber() {
        return phoneNumber != null;
    }

    @Override
    public int compareTo(UserId userId) {
        // Orders by country, then OEM id, then phone number, with null first; returns 0 only when all three match.
        if (userId == null) {
            // A null argument sorts after this one.
            return -1;
        }

        int c = ObjectUtils.compare(country, userId.country);
        if (c != 0) {
            return c;
        }

        c = ObjectUtils.compare(oemId, userId.oemId);
        if (c != 0) {
            return c;
        }

        return ObjectUtils.compare(phoneNumber, userId.phoneNumber);
    }

}
