/*
 * Models one server-delivered offer whose JSON fields fill this object and whose behaviour is
 * handed to a partner handler class named by programHandler. initialize loads and constructs that
 * handler by reflection and sets initialized only when the handler reports success, and invoke
 * refuses to run until then. Status prefers the server completion record, then the handler, then
 * NOT_INITIALIZED, while the date, percentage and deep-link getters read only the completion.
 * requestReward signs a reward event with a SHA1 digest and uploads it in a rewards session. The
 * parent group must be attached with setParent before getOfferType or getType are called.
 */
package com.misarel.offer.core.engine;

import android.app.Activity;
import android.util.Base64;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.offer.api.LegacyOfferType;
import com.misarel.offer.api.Offer;
import com.misarel.offer.api.OfferGroup;
import com.misarel.offer.api.OfferProvider;
import com.misarel.offer.api.OfferResult;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.api.Type;
import com.misarel.offer.core.engine.partnerIntegration.OfferHandler;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.events.SdkOfferwallEvents;
import com.misarel.sdk.api.events.Session;
import com.misarel.sdk.api.events.SessionType;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.api.util.ObservingServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.user.api.UserService;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.joda.time.LocalDateTime;

/**
 * Representing an offer realized by an Android-applet or an external web page.
 */
public class ServerOfferProvider implements RestObject, Offer {

    // Id of the partner
    @JsonProperty
    String program;

    /**
     * Fully qualified name of an OfferHandler subclass that initialize loads by reflection; a null
     * or unknown name ends in a RESOURCE_NOT_FOUND failure, and canInvoke stays false while it is
     * null.
     */
    @JsonProperty
    @Loggable
    String programHandler;

    @JsonProperty
    @Loggable
    String placementId;

    // Currency id of user profile (used later for display)
    @JsonProperty
    Integer currencyId;

    @JsonProperty
    String tip;

    // Caption for the offer display
    @JsonProperty
    String title;
    @JsonProperty
    String subTitle;

    @JsonProperty
    @Loggable
    String promoText;

    // Short text describing the offer presented to user
    @JsonProperty
    String text;

    @JsonProperty
    String reviewText;

    @JsonProperty
    Integer reviewScore;

    // Icon provided by the partner
    @JsonProperty
    MultiMediaFile image;

    @JsonProperty
    @Loggable
    String link;

    // Average minutes needed to complete
    @JsonProperty
    Integer minutes;

    // Points to earn when successfully completed
    @JsonProperty
    Integer points;

    // Key of the event lib
    @JsonProperty
    String sdkKey;

    // Key for validation
    @JsonProperty
    String validationKey;

    // Number of approved reviews for this offer
    @JsonProperty
    Integer reviews;

    // Quality of the content
    @JsonProperty
    Integer quality;

    @JsonProperty
    Integer repeat;

    @JsonProperty
    @Loggable
    LegacyOfferType offerType;

    /**
     * Server-side progress record; when it carries a status that status overrides the handler's,
     * and without it the date, percentage and deep-link getters return null.
     */
    @JsonProperty
    ServerOfferCompletion completion;

    /**
     * Created in initialize and reset to null when loading fails; every handler-backed query falls
     * back to a default while it is null.
     */
    OfferHandler offerHandler;
    private ServerOfferGroup offerGroup;
    /**
     * Set only from the handler's initialize callback, so it stays false until the handler reports
     * success even though offerHandler is already assigned by then.
     */
    private boolean initialized;

    @Override
    public void invoke(Activity context, LifecycleServiceCallback<OfferProvider> serviceCallback) {
        // Both checks are needed because offerHandler is assigned before the handler finishes
        // initializing, so a non-null handler alone does not mean it is ready.
        if (initialized && offerHandler != null) {
            offerHandler.invoke(context, new ObservingServiceCallback<OfferHandler, OfferProvider>(serviceCallback) {
                @Override
                public void onProgress(OfferHandler offerHandler) {
                    if (callback != null) {
                        // Each handler progress report reaches the caller as progress and then as
                        // invoke, always with this provider rather than the handler.
                        callback.onProgress(ServerOfferProvider.this);
                        callback.invoke(ServerOfferProvider.this);
                    }
                }

                @Override
                public void onFailure(ServiceFailure failure) {
                    if (callback != null) callback.onFailure(failure);
                }
            });
        } else {
            if (serviceCallback != null) serviceCallback.onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED, "Offer Provider not initialized"));
        }
    }

    @Override
    public OfferStatus getOfferStatus() {
        // Example: a completion with a status wins whatever the handler reports; a completion with
        // a null status falls through to the handler, and with neither present the result is
        // NOT_INITIALIZED.
        return ((completion != null) && (completion.getOfferStatus() != null))
                ? completion.getOfferStatus() : offerHandler != null
                ? offerHandler.getOfferStatus()
                : OfferStatus.NOT_INITIALIZED;
    }

    @Override
    public OfferResult getOfferResult() {
        // Without a handler a new NOT_AVAILABLE result is built on each call.
        return (offerHandler != null) ? offerHandler.getResult() : new OfferResult(OfferResult.Status.NOT_AVAILABLE, true);
    }

    @Override
    public LocalDateTime getStartDateTime() {
        return (completion != null) ? completion.getStartDateTime() : null;
    }

    @Override
    public LocalDateTime getEndDateTime() {
        return (completion != null) ? completion.getEndDateTime() : null;
    }

    @Override
    public Integer getPercentage() {
        return (completion != null) ? completion.getPercentage() : null;
    }

    @Override
    public String getDeepLinkTarget() {
        return (completion != null) ? completion.getDeepLinkTarget() : null;
    }

    @Override
    public String getDeepLinkValue() {
        return (completion != null) ? completion.getDeepLinkValue() : null;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public Integer getQuality() {
        return quality;
    }

    @Override
    public Integer getMinutes() {
        return minutes;
    }

    @Override
    public BigDecimal getPoints() {
        // Points are stored as an Integer and widened on each call, so 50 points becomes a
        // BigDecimal of 50 with scale 0; null stays null.
        return (points != null) ? new BigDecimal(points) : null;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getProgramHandler() {
        return programHandler;
    }

    @Override
    public Integer getReviews() {
        return reviews;
    }

    @Override
    public Integer getReviewScore() {
        return reviewScore;
    }

    @Override
    public void setReviewScore(Integer reviewScore) {
        this.reviewScore = reviewScore;
    }

    @Override
    public String getReviewText() {
        return reviewText;
    }

    @Override
    public void setReviewText(String reviewText) {
        this.reviewText = reviewText;
    }

    @Override
    public LegacyOfferType getOfferType() {
        // Reads the legacy type from the parent group, not from the deserialized offerType field,
        // and throws NullPointerException if setParent was never called.
        return offerGroup.getLegacyType();
    }

    @Override
    public String getSdkKey() {
        return sdkKey;
    }

    @Override
    public String getProgram() {
        return program;
    }

    @Override
    public String getValidationKey() {
        return validationKey;
    }

    @Override
    public Integer getCurrencyId() {
        return currencyId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        return subTitle;
    }

    @Override
    public Integer getRepeat() {
        return repeat;
    }

    @Override
    public OfferGroup getOfferGroup() {
        return offerGroup;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getTip() {
        return tip;
    }

    @Override
    public MultiMediaFile getIcon() {
        return image;
    }

    @Override
    public void requestReward(String subIdent) {
        // A fresh REWARDS session supplies the start time that is mixed into the signature, so
        // each request yields a different digest.
        Session session = Sdk.events().createSession(SessionType.REWARDS);
        // Example: start time T, 10 points, program p, placement x, sub ident s and validation key
        // v join as T:10:p:x:s:v; null fields appear as the text null.
        String base = session.getStartTime() + ":" + points + ":" + program + ":" + placementId + ":" + subIdent + ":" + validationKey;
        SdkOfferwallEvents.REWARDED_VIDEO_EARNING.log("Points: " + points +
                " Program: " + program + " StartTime: " + session.getStartTime());
        MessageDigest md;
        try {
            // A missing SHA1 algorithm is turned into an unchecked exception, so requestReward
            // declares no checked failure.
            md = MessageDigest.getInstance("SHA1");
            md.update(base.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        // NO_WRAP keeps the Base64 digest on one line with no trailing newline, since it is
        // embedded in a colon-separated string.
        String key = android.util.Base64.encodeToString(md.digest(), android.util.Base64.NO_WRAP);
        // This local shadows the validationKey field; the uploaded value carries program,
        // placement and sub ident in clear plus the digest, but not the raw key.
        String validationKey = program + ":" + placementId + ":" + subIdent + ":" + key;
        session.append(RewardEvents.USER_EARNED_INCENTIVE, points, validationKey);
        session.uploadNow(new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Only a successful upload refreshes the user's wallet; a failed upload triggers
                // nothing.
                Sdk.service(UserService.class).updateWallet();
            }

            @Override
            public void onFailure(ServiceFailure failure) {

            }
        });
        // The session is closed right after the upload is started, without waiting for its
        // callback.
        session.close();
    }

    @Override
    public String getUuid() {
        // The program id doubles as the uuid, so two offers from the same program report the same
        // uuid.
        return program;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void initialize(Activity activity, LifecycleServiceCallback<OfferProvider> callback) {
        // The user's uuid from SDK configuration is handed to the handler during its
        // initialization.
        String uuid = Sdk.conf().getProperty(SdkProperties.USER_UUID);
        try {
            // Loads without running static initializers, and asSubclass throws ClassCastException
            // for a class that is not an OfferHandler, which the catch below reports.
            Class<? extends OfferHandler> handlerClass = Class
                    .forName(programHandler, false, ServerOfferProvider.class.getClassLoader())
                    .asSubclass(OfferHandler.class);
            // The handler class needs an accessible no-argument constructor; otherwise the
            // exception lands in the catch below.
            offerHandler = handlerClass.getDeclaredConstructor().newInstance();
            offerHandler.initialize(activity, this, uuid,
                    new ServiceCallback<OfferHandler>() {
                        @Override
                        public void onSuccess(OfferHandler result) {
                            initialized = true;
                            if (callback != null) {
                                // On success the callback receives progress first and then
                                // success, both with this provider.
                                callback.onProgress(ServerOfferProvider.this);
                                callback.onSuccess(ServerOfferProvider.this);
                            }
                        }

                        @Override
                        public void onFailure(ServiceFailure failure) {
                            initialized = false;
                            if (callback != null) callback.onFailure(failure);
                        }
                    });
        } catch (Exception e) {
            // Any reflection exception, or one thrown synchronously by the handler's initialize,
            // clears the handler so the provider reads as unavailable and uninitialized.
            initialized = false;
            offerHandler = null;
            if (callback != null) callback.onFailure(new ServiceFailure(ServiceResult.RESOURCE_NOT_FOUND, e));
        }
    }

    @Override
    public Type getType() {
        return offerGroup.getType();
    }

    @Override
    public boolean isAvailable() {
        return offerHandler != null ? offerHandler.isAvailable() : false;
    }

    @Override
    public boolean canInvoke() {
        // Unlike isAvailable this also requires programHandler; neither checks initialized, so
        // both can be true before invoke accepts the call.
        return ((programHandler != null) && (offerHandler != null) && offerHandler.isAvailable());
    }

    /**
     * Must be called before getType, getOfferType or getOfferGroup can return the parent's values.
     */
    public void setParent(ServerOfferGroup offerGroup) {
        this.offerGroup = offerGroup;
    }

    public OfferHandler getOfferHandler() {
        return offerHandler;
    }

    public void setCompletion(ServerOfferCompletion completion) {
        this.completion = completion;
    }

    @Override
    public void showPayoutDialog(Activity context, SimpleCallback<Boolean> simpleCallback) {
        // Requires a handler; called before a successful handler load it throws
        // NullPointerException.
        offerHandler.showPayoutDialog(context, this, simpleCallback);
    }
}
