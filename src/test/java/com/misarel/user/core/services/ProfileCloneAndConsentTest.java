/*
 * Plain JUnit tests of the user profile and registration rules. A profile clone is edited apart
 * from its source, consents combine as bits of one integer, and SdkRegistration validity depends
 * on its keys. Observers of profile wrappers see data pushed through ObservableWrapper.setData
 * followed by notifyObservers.
 */
package com.misarel.user.core.services;

import com.misarel.sdk.api.SdkRegistration;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.user.api.UserAddress;
import com.misarel.user.api.UserConsent;
import com.misarel.user.api.UserConsentType;
import com.misarel.user.api.UserProfileClone;
import com.misarel.user.core.engine.ServerUserAddress;
import com.misarel.user.core.engine.ServerUserProfile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that profile updates and registration rest on. */
public class ProfileCloneAndConsentTest {

    @Test
    public void aCloneIsEditedWithoutTouchingTheProfile() {
        ObservableWrapper<ServerUserProfile> wrapper = new ObservableWrapper<>(new ServerUserProfile().setUsername("ayu"));
        // setData returns the wrapper, so the profile is built on the same wrapper after its data
        // is set again.
        UserProfileImpl profile = new UserProfileImpl(wrapper.setData(wrapper.getData()));
        UserProfileClone clone = profile.getClone();
        // Both edits go to the clone only, so the profile keeps "ayu" and gets no age consent.
        clone.setUsername("budi").setConsent(UserConsentType.AGE_CONSENT_GIVEN, true);

        assertTrue(clone.isValid());
        assertEquals("ayu", profile.getUsername());
        assertEquals("budi", clone.getUsername());
        assertFalse(profile.getUserConsent().has(UserConsentType.AGE_CONSENT_GIVEN));
        assertTrue(clone.getUserConsent().has(UserConsentType.AGE_CONSENT_GIVEN));
    }

    @Test
    public void consentsAreBitsOfOneValue() {
        UserConsent consent = new UserConsent()
                .setConsent(UserConsentType.TERMS_AND_CONDITIONS_CONSENT_GIVEN)
                .setConsent(UserConsentType.AGE_CONSENT_GIVEN);
        // The two consent types each set their own bit and together give 6. Clearing one bit
        // leaves the other set.
        assertEquals(Integer.valueOf(6), consent.getValue());
        consent.clearConsent(UserConsentType.TERMS_AND_CONDITIONS_CONSENT_GIVEN);
        assertFalse(consent.has(UserConsentType.TERMS_AND_CONDITIONS_CONSENT_GIVEN));
        assertTrue(consent.has(UserConsentType.AGE_CONSENT_GIVEN));
        // A fresh UserConsent reports no consent.
        assertFalse(new UserConsent().has(UserConsentType.AGE_CONSENT_GIVEN));
    }

    @Test
    public void checkConsentSeesTheConsentThatWasSet() {
        UserConsent consent = new UserConsent().setConsent(UserConsentType.AGE_CONSENT_GIVEN);
        // checkConsent must agree with the bit that setConsent put in, and must report false for a
        // type never set.
        assertTrue(consent.checkConsent(UserConsentType.AGE_CONSENT_GIVEN));
        assertFalse(consent.checkConsent(UserConsentType.TERMS_AND_CONDITIONS_CONSENT_GIVEN));
    }

    @Test
    public void onlyARegistrationWithBothKeysIsValid() {
        SdkRegistration registration = new SdkRegistration(1, "sdk", "partner", "Partner", 7);
        assertTrue(registration.isValid());
        // The two-argument check must match the partner key "partner" and the SDK key "sdk" given
        // to the constructor, so a different SDK key fails. The one-argument form checks the
        // partner key alone.
        assertTrue(registration.isValid("partner", "sdk"));
        assertFalse(registration.isValid("partner", "other"));
        assertTrue(registration.isValid("partner"));
        // Neither an empty registration nor one built from a NO_SERVER failure is valid.
        assertFalse(new SdkRegistration().isValid());
        assertFalse(new SdkRegistration(new com.misarel.sdk.javalib.callbacks.ServiceFailure(com.misarel.sdk.javalib.callbacks.ServiceResult.NO_SERVER)).isValid());
    }

    @Test
    public void anObservedAddressFollowsTheUpdatedProfile() {
        ObservableWrapper<ServerUserProfile> wrapper = new ObservableWrapper<>(new ServerUserProfile());
        UserAddressImpl address = new UserAddressImpl(wrapper);
        UserAddress[] seen = new UserAddress[1];
        address.addObserver(new DataObserver<UserAddress>() {
            @Override
            public void update(UserAddress data) {
                seen[0] = data;
            }
        });
        // The address object reads through the profile wrapper. After notifyObservers, its
        // observer receives an address showing the newly set city.
        wrapper.setData(new ServerUserProfile().setAddress(new ServerUserAddress().setTitle("default").setCity("Bandung")));
        wrapper.notifyObservers();
        assertEquals("Bandung", seen[0].getCityName());
    }

    @Test
    public void anObserverRemovedTwiceLeavesTheOtherInformed() {
        ObservableWrapper<ServerUserProfile> wrapper = new ObservableWrapper<>(new ServerUserProfile());
        UserProfileImpl profile = new UserProfileImpl(wrapper);
        List<Object> seen = new ArrayList<>();
        Observer leaving = (o, value) -> { };
        profile.addObserver(leaving);
        profile.addObserver((o, value) -> seen.add(value));
        // Deleting the same observer twice must neither fail nor remove the other observer. The
        // remaining observer is then passed the profile itself as the value.
        profile.deleteObserver(leaving);
        profile.deleteObserver(leaving);
        wrapper.setData(new ServerUserProfile().setUsername("ayu")).notifyObservers();
        assertEquals(List.of(profile), seen);
    }
}
