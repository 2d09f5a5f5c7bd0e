/*
 * Setters on an editable profile, each returning the clone so edits can be chained. setConsent
 * takes either a whole UserConsent or one consent type with its flag. setInterest is the only
 * setter that declares SdkException, and save and load also return the clone.
 */
package com.misarel.user.api;

import com.misarel.sdk.javalib.exceptions.SdkException;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * An editable copy of the profile, sent with UserService.uploadUserProfile.
 */
public interface UserProfileClone extends UserProfile {
    UserProfileClone setUsername(String value);

    UserProfileClone setBirthDate(LocalDate value);

    UserProfileClone setGender(Gender value);

    UserProfileClone setEmail(String value);

    UserProfileClone setConsent(UserConsent consent);

    UserProfileClone setConsent(UserConsentType service, boolean consent);

    UserProfileClone setProvince(Province province);

    UserProfileClone setInterests(List<? extends Interest> interests);

    UserProfileClone setInterest(String category, boolean state) throws SdkException;

    UserProfileClone save();

    UserProfileClone load();
}
