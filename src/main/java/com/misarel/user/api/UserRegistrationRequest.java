/*
 * Callback for user registration that also carries the request data: the UserId, the UTM tags and
 * the consent flags. The shorter constructors fill the lifecycle or tracing span they lack with
 * null and chain to the five-argument constructor, which hands both to LifecycleServiceCallback.
 */
package com.misarel.user.api;

import androidx.lifecycle.Lifecycle;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.sdk.androidlib.rest.UtmTags;
import com.misarel.sdk.api.util.LifecycleServiceCallback;

public class UserRegistrationRequest extends LifecycleServiceCallback<UserProfile> {

    private UserId userId;
    private UtmTags utmTags;
    private UserConsent userConsent;

    public UserId getUserId() {
        return userId;
    }

    public UtmTags getUtmTags() {
        return utmTags;
    }

    public UserConsent getUserConsent() {
        return userConsent;
    }

    public UserRegistrationRequest(UserId userId) {
        this(null, null, userId, null, null);
    }

    public UserRegistrationRequest(UserId userId, UtmTags utmTags, UserConsent userConsent) {
        this(null, null, userId, utmTags, userConsent);
    }

    public UserRegistrationRequest(Lifecycle lifecycle, UserId userId, UtmTags utmTags, UserConsent userConsent) {
        this(lifecycle, null, userId, utmTags, userConsent);
    }

    public UserRegistrationRequest(ApmSpan<?> parentSpan, UserId userId, UtmTags utmTags, UserConsent userConsent) {
        this(null, parentSpan, userId, utmTags, userConsent);
    }

    public UserRegistrationRequest(Lifecycle lifecycle, ApmSpan<?> parentSpan, UserId userId, UtmTags utmTags, UserConsent userConsent) {
        super(lifecycle, parentSpan);
        // A null userId is replaced by the default UserId, which resolves to the device's Android
        // id, so getUserId never returns null.
        if (userId == null) {
            this.userId = new UserId();
        }
        else {
            this.userId = userId;
        }

        this.utmTags = utmTags;
        this.userConsent = userConsent;
    }

    public enum State {
        REGISTERING, WAITING_SMS, CONFIRMING, DOWNLOADING, FAILED, FINISHED
    }

    public void onProgress(State state) {
        onProgress(state, null);
    }

    /**
     * Empty hook that subclasses can override to follow the State steps; the one-argument overload
     * forwards here with null details.
     */
    public void onProgress(State state, String details) {
    }
}
