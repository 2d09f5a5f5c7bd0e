/*
 * Exposes a ServerUserProfile held in an ObservableWrapper through the read-only UserProfile API
 * and the editable UserProfileClone API. Getters read straight from wrapper.getData() and setters
 * write back into that same object, returning this so edits can be chained. Interests and fired
 * events are packed into long bit sets in which item index n uses bit n-1. Named interests are
 * resolved through an InterestsImpl built from the ServerInterests stored in the SDK
 * configuration. save and load move the server data to and from that configuration, and update
 * passes wrapper notifications on to this object's own observers.
 */
package com.misarel.user.core.services;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.data.JavaObserver;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.sdk.javalib.exceptions.SdkException;
import com.misarel.user.api.Gender;
import com.misarel.user.api.Interest;
import com.misarel.user.api.MemberShip;
import com.misarel.user.api.Province;
import com.misarel.user.api.TestOption;
import com.misarel.user.api.UserAddress;
import com.misarel.user.api.UserAddressClone;
import com.misarel.user.api.UserConsent;
import com.misarel.user.api.UserConsentType;
import com.misarel.user.api.UserEvent;
import com.misarel.user.api.UserProfile;
import com.misarel.user.api.UserProfileClone;
import com.misarel.user.api.UserStatus;
import com.misarel.user.core.engine.ServerInterests;
import com.misarel.user.core.engine.ServerUserProfile;

import java.util.List;
import java.util.Observable;

import org.joda.time.LocalDate;

public class UserProfileImpl extends JavaObserver<UserProfile, ServerUserProfile> implements UserProfile, UserProfileClone {

    UserProfileImpl(ObservableWrapper<ServerUserProfile> wrapper) {
        super(wrapper);
    }

    @Override
    public String getUsername() {
        return wrapper.getData().getUsername();
    }

    @Override
    public LocalDate getBirthDate() {
        return wrapper.getData().getBirthDate();
    }

    @Override
    public Gender getGender() {
        return wrapper.getData().getGender();
    }

    @Override
    public String getEmail() {
        return wrapper.getData().getEmail();
    }

    @Override
    public MemberShip getMemberShip() {
        return wrapper.getData().getMemberShip();
    }

    @Override
    public UserConsent getUserConsent() {
        // A new UserConsent is built from the stored value on each call, so changing the returned
        // object has no effect until it is passed back to setConsent.
        return new UserConsent(wrapper.getData().getConsent());
    }

    @Override
    @Nullable
    public UserStatus getUserStatus() {
        // Maps the stored status id through UserStatus.get, so the result is null when that lookup
        // finds no status.
        return UserStatus.get(wrapper.getData().getStatusId());
    }

    @Override
    @Nullable
    public String getProvinceKey() {
        return wrapper.getData().getRegionId();
    }

    @Override
    public Boolean hasProvince() {
        String key = getProvinceKey();
        // A key counts as a province only when it is non-null and longer than three characters, so
        // a three-character key gives false here.
        return key != null && key.length() > 3;
    }

    @Override
    @Nullable
    public Province getProvince(List<? extends Province> countries) {
        // Matches the stored region id against each entry's key in list order and returns the
        // first match; a null key, a null list or no match gives null.
        String key = wrapper.getData().getRegionId();
        if (key == null) return null;
        if (countries != null) {
            for (Province province : countries) {
                if (province.getKey().equals(key)) return province;
            }
        }
        return null;
    }

    @Override
    public boolean isTester(@NonNull TestOption group) {
        return group.isEnabled(wrapper.getData().getTestStatus());
    }

    @Override
    public boolean eventFired(UserEvent serviceEvent) {
        // A missing events value is read as no events fired, and event id n tests bit n-1, so id 1
        // checks 0x01 and id 3 checks 0x04.
        Long bits = wrapper.getData().getEvents();
        if (bits == null) bits = 0L;
        long bit = 0x01L << (serviceEvent.getId() - 1);
        return (bits & bit) != 0;
    }

    @Override
    public UserProfileClone setProvince(Province province) {
        wrapper.getData().setRegionId(province == null? null : province.getKey());
        return this;
    }

    @Override
    public void getInterestsInto(List<? extends Interest> interests) {
        Long interestsLong = wrapper.getData().getInterests();
        // Sets every listed interest's active flag from the stored bits, where index n maps to bit
        // n-1; a null value turns them all off, and indexes 1 to 64 cover the whole long.
        if (interestsLong == null) interestsLong = 0l;
        for (Interest i: interests) {
            i.setActive((interestsLong & (1L << (i.getIndex() - 1))) != 0);
        }
    }

    @Override
    public UserProfileClone setInterests(List<? extends Interest> interests) {
        // Rebuilds the whole bit set from the list, so any interest missing from the list is
        // stored as inactive; active indexes 1 and 3 give 0b101, which is 5.
        long packed = 0l;
        for (Interest i: interests) {
            if (i.isActive()) packed |= ( 1L << (i.getIndex() - 1) );
        }
        wrapper.getData().setInterests(packed);
        return this;
    }

    @Override
    public UserProfileClone setInterest(String category, boolean state) throws SdkException {
        try {
            // A fresh InterestsImpl is built from the configured interests on each call, and any
            // failure in that lookup or in the write is turned into an SdkException that names the
            // key.
            Integer index = new InterestsImpl(Sdk.conf().getProperty(ServerInterests.class))
                .get(category).getIndex();
            wrapper.getData().setInterest(index, state);
            return this;
        } catch (Exception e) {
            throw new SdkException("Cannot set interest with key '" + category + "'");
        }
    }

    @Override
    public Boolean getInterest(String category) {
        try {
            // Any failure, including a category with no matching interest, gives null rather than
            // an exception.
            Integer index = new InterestsImpl(Sdk.conf().getProperty(ServerInterests.class))
                    .get(category).getIndex();
            return wrapper.getData().getInterest(index);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public UserProfileClone setUsername(String value) {
        wrapper.getData().setUsername(value);
        return this;
    }

    @Override
    public UserProfileClone setBirthDate(LocalDate value) {
        wrapper.getData().setBirthDate(value);
        return this;
    }

    @Override
    public UserProfileClone setGender(Gender value) {
        wrapper.getData().setGender(value);
        return this;
    }

    @Override
    public UserProfileClone setEmail(String value) {
        wrapper.getData().setEmail(value);
        return this;
    }

    @Override
    public UserProfileClone setConsent(UserConsent consent) {
        wrapper.getData().setConsent(consent.getValue());
        return this;
    }

    @Override
    public UserProfileClone setConsent(UserConsentType service, boolean consent) {
        // Reads the current consent, changes the single service flag on it and writes the combined
        // value back through the other overload.
        setConsent(getUserConsent().setConsent(service, consent));
        return this;
    }

    @Override
    public void update(Observable o, Object arg) {
        // java.util.Observable drops notifyObservers unless setChanged was called first. Observers
        // always receive this profile.
        setChanged();
        notifyObservers(this);
    }

    @Override
    public UserProfileClone getClone() {
        // The new profile wraps the result of wrapper.deepClone() rather than this wrapper.
        return new UserProfileImpl(wrapper.deepClone());
    }

    @Override
    public UserAddress getAddress() {
        return new UserAddressImpl(wrapper);
    }

    @Override
    public UserAddressClone getAddressClone() {
        return new UserAddressImpl(wrapper).deepClone();
    }

    @Override
    public UserProfileClone save() {
        // Stores the current server data in the configuration under the ServerUserProfile class
        // key, then marks that key persistent.
        Sdk.conf().setProperty(ServerUserProfile.class, wrapper.getData())
            .setPersistent(ServerUserProfile.class);
        return this;
    }

    @Override
    public UserProfileClone load() {
        // Replaces the wrapped data with whatever the configuration holds under that key.
        wrapper.setData(Sdk.conf().getProperty(ServerUserProfile.class));
        return this;
    }
}
