/*
 * A read view of the profile that also implements java.util.Observer, so an Observable can call
 * its update, while its own listeners register through addObserver as DataObserver instances.
 * Edits go through getClone or getAddressClone. The province and the interests are resolved
 * against lists that the caller passes in, not lists the profile holds.
 */
package com.misarel.user.api;

import com.misarel.sdk.javalib.data.DataObserver;

import org.joda.time.LocalDate;

import java.util.List;
import java.util.Observer;

/**
 * The registered user's profile, kept up to date from the backend.
 */
public interface UserProfile extends Observer {
    String getUsername();

    LocalDate getBirthDate();

    Gender getGender();

    String getEmail();

    MemberShip getMemberShip();

    UserConsent getUserConsent();

    UserStatus getUserStatus();

    String getProvinceKey();

    Boolean hasProvince();

    Province getProvince(List<? extends Province> provinces);

    boolean isTester(TestOption group);

    boolean eventFired(UserEvent serviceEvent);

    void getInterestsInto(List<? extends Interest> interests);

    Boolean getInterest(String category);

    UserAddress getAddress();

    UserAddressClone getAddressClone();

    UserProfileClone getClone();

    boolean isValid();

    void addObserver(DataObserver<UserProfile> dataObserver);

    void removeObserver(DataObserver<UserProfile> dataObserver);
}
