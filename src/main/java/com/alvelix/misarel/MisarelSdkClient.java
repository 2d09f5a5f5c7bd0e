/*
 * Exposes MisarelSdk setup, user registration and profile editing, push-token registration,
 * ad-consent lookup, and offer listing and launching to a React Native caller, with each result
 * delivered through a Promise. init attaches, initializes and registers the SDK on the main
 * thread. Every other method first checks that sdk is non-null, initialized and registered, and
 * rejects with a message when it is not. getOffers downloads offers and keeps them in two forms:
 * the raw Offers in byuOffers and a Gson-friendly summary in byuOfferGroup. openOfferWallContent,
 * openRewardedVideo and getOfferVideo only read that cached state, so getOffers must have
 * succeeded before them. openRewardedVideo retries "not ready" failures on a timer, tracking
 * attempts in instance counters shared across calls.
 */
package com.alvelix.misarel;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.Gson;
import com.misarel.offer.api.OfferGroup;
import com.misarel.offer.api.OfferProvider;
import com.misarel.offer.api.OfferService;
import com.misarel.offer.api.OfferStatus;
import com.misarel.offer.api.Offers;
import com.misarel.offer.api.Type;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.SdkRegistration;
import com.misarel.sdk.api.consent.ConsentService;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.configuration.SdkConfiguration;
import com.misarel.user.api.Gender;
import com.misarel.user.api.UserConsent;
import com.misarel.user.api.UserConsentType;
import com.misarel.user.api.UserId;
import com.misarel.user.api.UserProfile;
import com.misarel.user.api.UserProfileClone;
import com.misarel.user.api.UserRegistrationRequest;
import com.misarel.user.api.UserService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.LocalDate;

/**
 * Bridge from a React Native module to MisarelSdk. Results go back through the given Promise, and
 * most calls need init to have attached, initialized and registered the SDK first.
 */
public class MisarelSdkClient {
    /**
     * Assigned only inside init's main-thread runnable, so it stays null until that runnable has
     * run, which is why each other method tests it first.
     */
    protected MisarelSdk sdk;
    /**
     * Raw result of the last successful getOffers download; the open methods take offer providers
     * and groups from it rather than downloading again.
     */
    protected Offers byuOffers;
    /**
     * Created by init and filled by getOffers; this is the object serialized to JSON for the
     * caller, while byuOffers holds the SDK objects behind it.
     */
    protected ByuOfferGroup byuOfferGroup;
    /**
     * Total number of invocations openRewardedVideo makes for one request, counting the first;
     * with 3 there are at most two delayed retries.
     */
    int OPEN_VIDEO_MAX_ATTEMPT = 3;
    /**
     * One-based number of the attempt in progress; reset to 1 on completion, on a non-"not ready"
     * failure and on giving up, so the next request starts from the first attempt.
     */
    int OPEN_VIDEO_CURRENT_ATTEMPT = 1;
    /**
     * Immutable summary of one offer group as sent to the caller: title and text copied from the
     * group, and icon as a Base64 JPEG string produced by encodeToBase64.
     */
    public static class ByuOfferItem {
        private final String title;
        private final String text;
        private final String icon;

        public ByuOfferItem(String title, String text, String icon) {
            this.title = title;
            this.text = text;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * Holds the two lists built by getOffers; both are null until getOffers sets them, and Gson's
     * default settings leave null fields out of the JSON.
     */
    public static class ByuOfferGroup {
        private ArrayList<ByuOfferItem> offerWall;
        private ArrayList<ByuOfferItem> rewardedVideos;

        public ByuOfferGroup() {
        }

        public ArrayList<ByuOfferItem> getOfferWall() {
            return offerWall;
        }

        public ArrayList<ByuOfferItem> getRewardedVideos() {
            return rewardedVideos;
        }

        public void setOfferWall(ArrayList<ByuOfferItem> offerWall) {
            this.offerWall = offerWall;
        }

        public void setRewardedVideos(ArrayList<ByuOfferItem> rewardedVideos) {
            this.rewardedVideos = rewardedVideos;
        }
    }

    /**
     * The work is posted to the main looper, so this returns before sdk is assigned; callers must
     * wait for the promise before calling anything else. Registration success and registration
     * failure both resolve rather than reject, and the caller tells them apart only by the message
     * text. The trailing true passed to registerSdk is handed to the SDK unchanged.
     */
    public void init (ReactApplicationContext reactContext, String aqnPartnerKey, String aqnSdkKey, Promise promise) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // A fresh summary object is made on every init, so a summary from an earlier
                // getOffers is dropped while byuOffers keeps the old download.
                byuOfferGroup = new ByuOfferGroup();
                // The React context is widened to its application context and cast to Application
                // for attach.
                sdk = MisarelSdk.attach((Application) reactContext.getApplicationContext());
                final SdkConfiguration configuration = sdk.newConfiguration();

                // Initialization is skipped when the SDK reports it is already initialized, so
                // calling init twice does not initialize twice; the configuration is the default
                // one from newConfiguration.
                if (sdk.isInitialized() != true) {
                    sdk.initialize(configuration);
                    Log.d("com.alvelix.misarel", "SDK is initialized!");
                } else {
                    Log.d("com.alvelix.misarel", "SDK is already initialized, skipping initialization phase");
                }

                // Registration runs only when not yet registered; otherwise the promise resolves
                // at once with the skip message and no network call is made.
                if(sdk.isRegistered() != true) {
                    Log.d("com.alvelix.misarel", "SDK is not registered yet, initializing register phase");
                    sdk.registerSdk(aqnPartnerKey, aqnSdkKey, new ServiceCallback<SdkRegistration> () {
                        @Override
                        public void onSuccess(SdkRegistration result) {
                            Log.d("com.alvelix.misarel", "SDK Registered for " + result.getPartnerName());
                            promise.resolve("com.alvelix.misarel | init() -> success");
                        }

                        @Override
                        public void onFailure(ServiceFailure failure) {
                            Log.d("com.alvelix.misarel", "SDK Registration failed: " + failure.getMessage());
                            // A failed registration still resolves, with a string containing
                            // "init() failed", so the caller's catch path never sees it.
                            promise.resolve("com.alvelix.misarel | init() failed -> " + failure.getMessage());
                        }
                    }, true);
                } else {
                    Log.d("com.alvelix.misarel", "SDK is already registered, skipping registration phase");
                    promise.resolve("com.alvelix.misarel | init() -> SDK is already registered, skipping registration phase");
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Registers userID as an OEM_ID UserId and resolves with the Gson JSON of the resulting
     * UserProfile. Progress updates are only logged. There are three outcomes: reject when sdk is
     * null, reject when it is not initialized or registered, otherwise an asynchronous
     * registration.
     */
    public void registerUser(String userID, Promise promise) {
        if (sdk != null) {
            // The service is looked up before the readiness check but used only when both checks
            // pass.
            UserService service = sdk.getService(UserService.class);
            Log.d("com.alvelix.misarel", "registerUser | is SDK has initialized " + sdk.isInitialized());
            Log.d("com.alvelix.misarel", "registerUser | is SDK has registered " + sdk.isRegistered());

            if(sdk.isInitialized() && sdk.isRegistered()) {
                // The anonymous UserRegistrationRequest subclass is both the request and the
                // callback that settles the promise.
                service.registerUser(new UserRegistrationRequest(new UserId(UserId.Type.OEM_ID, userID)) {
                    @Override
                    public void onSuccess(UserProfile userProfile) {
                        String json = new Gson().toJson(userProfile);
                        Log.d("com.alvelix.misarel", "registerUser | onSuccess " + json);
                        promise.resolve(json);
                    }

                    @Override
                    public void onProgress(State state, String message) {
                        Log.d("com.alvelix.misarel", "registerUser | onProgress " + message);
                    }

                    @Override
                    public void onFailure(ServiceFailure failure) {
                        Log.d("com.alvelix.misarel", "registerUser | onFailure " + failure);
                        promise.reject("com.alvelix.misarel", failure.getMessage());
                    }
                });

                return;
            }

            Log.w("com.alvelix.misarel", "registerUser error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "registerUser error | SDK is not initialized / registered yet!");
            return;
        }

        Log.w("com.alvelix.misarel", "registerUser error | SDK is null");
        promise.reject("com.alvelix.misarel", "registerUser error | SDK is null");
    }

    /**
     * Downloads the current user profile and resolves with its Gson JSON.
     */
    public void getUser(Promise promise) {
        // check sdk existing or not
        if (sdk != null) {
            // check sdk is initialized and has registered or not
            if (sdk.isInitialized() && sdk.isRegistered()) {
                // get user service to download the user profile
                UserService service = sdk.getService(UserService.class);

                service.downloadUserProfile(new LifecycleServiceCallback<UserProfile>() {
                    @Override
                    public void onSuccess(UserProfile userProfile) {
                        // A success callback that delivers a null profile is turned into a
                        // rejection with "Not Authorized", not an empty result.
                        if (userProfile != null) {
                            String json = new Gson().toJson(userProfile);
                            Log.d("com.alvelix.misarel", "getuser | onSuccess " + json);

                            promise.resolve(json);
                        } else {
                            promise.reject("com.alvelix.misarel", "Not Authorized");
                        }
                    }

                    @Override
                    public void onFailure(ServiceFailure failure) {
                        Log.d("com.alvelix.misarel", "getuser | onFailure " + failure.getMessage());

                        promise.reject("com.alvelix.misarel", failure.getMessage());
                    }
                });

                return;
            }

            Log.w("com.alvelix.misarel", "registerUser error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "registerUser error | SDK is not initialized / registered yet!");
            return;
        }

        Log.w("com.alvelix.misarel", "registerUser error | SDK is null");
        promise.reject("com.alvelix.misarel", "registerUser error | SDK is null");
    }

    /**
     * Fetches MisarelSdk itself through getService and registers the push token with the flag
     * false. Success resolves with true; the ServiceResult content is not inspected.
     */
    public void registerFcmKey(String fcmToken, Promise promise) {
        if (sdk != null) {
            if (sdk.isInitialized() && sdk.isRegistered()) {
                MisarelSdk service = sdk.getService(MisarelSdk.class);
                service.registerFcmToken(fcmToken, false, new ServiceCallback<ServiceResult>() {
                    @Override
                    public void onSuccess(ServiceResult result) {
                        promise.resolve(true);
                    }

                    @Override
                    public void onFailure(ServiceFailure failure) {
                        promise.reject("com.alvelix.misarel", failure.getMessage());
                    }
                });

                return;
            }

            Log.w("com.alvelix.misarel", "registerFcmKey error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "registerFcmKey error | SDK is not initialized / registered yet!");
            return;
        }

        Log.w("com.alvelix.misarel", "registerFcmKey error | SDK is null");
        promise.reject("com.alvelix.misarel", "registerFcmKey error | SDK is null");
    }

    /**
     * Edits a clone of the stored profile and uploads it, resolving with the JSON of the profile
     * returned by the upload. username, birthDate and email are applied only when non-null and
     * non-empty, and gender only when non-null, so a null or empty argument keeps the stored
     * value. Consent is overwritten on every call, whatever the arguments.
     */
    public void updateUserProfile(String username, String birthDate, Integer gender, String email, Promise promise) {
        // check sdk existing or not
        if (sdk != null) {
            // check sdk is initialized and has registered or not
            if (sdk.isInitialized() && sdk.isRegistered()) {
                UserService service = sdk.getService(UserService.class);
                UserProfileClone user = service.getUserProfileClone();

                // An invalid clone is rejected before any field is changed or uploaded.
                if (!user.isValid()) {
                    Log.w("com.alvelix.misarel", "updateUserProfile error | user profile is not valid");
                    promise.reject("com.alvelix.misarel", "updateUserProfile error | user profile is not valid");
                    return;
                }

                if(gender != null) {
                    // Mapping: -1 passes null to Gender.fromBoolean, 1 passes true, and any other
                    // value, for example 0 or 2, passes false.
                    user.setGender(Gender.fromBoolean(gender == -1 ? null : gender == 1));
                }

                if(username != null && !username.isEmpty()) {
                    user.setUsername(username);
                }

                if(birthDate != null && !birthDate.isEmpty()) {
                    // Joda's LocalDate.parse expects an ISO date such as "1990-05-21"; a string it
                    // cannot parse throws from this call before anything is uploaded.
                    user.setBirthDate(LocalDate.parse(birthDate));
                }

                if(email != null && !email.isEmpty()) {
                    user.setEmail(email);
                }

                // A new UserConsent with both terms-and-conditions and age consent given replaces
                // the clone's consent on each update.
                user.setConsent(new UserConsent()
                        .setConsent(UserConsentType.TERMS_AND_CONDITIONS_CONSENT_GIVEN)
                        .setConsent(UserConsentType.AGE_CONSENT_GIVEN));

                service.uploadUserProfile(user, new LifecycleServiceCallback<UserProfile>() {
                    @Override
                    public void onSuccess(UserProfile userProfile) {
                        // The base callback's handling runs before the result is serialized and
                        // the promise resolved.
                        super.onSuccess(userProfile);
                        String json = new Gson().toJson(userProfile);
                        Log.d("com.alvelix.misarel", "updateUserProfile | onSuccess " + json);
                        promise.resolve(json);
                    }

                    @Override
                    public void onFailure(ServiceFailure failure) {
                        super.onFailure(failure);
                        promise.reject("com.alvelix.misarel", failure.getMessage());
                    }
                });

                return;
            }

            Log.w("com.alvelix.misarel", "updateUserProfile error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "updateUserProfile error | SDK is not initialized / registered yet!");
            return;
        }

        Log.w("com.alvelix.misarel", "updateUserProfile error | SDK is null");
        promise.reject("com.alvelix.misarel", "updateUserProfile error | SDK is null");
    }

    /**
     * Resolves synchronously with the enum constant name of the current consent status; no network
     * call is made here.
     */
    public void checkAdConsent (ReactApplicationContext reactContext, Promise promise) {
        if (sdk != null) {
            if (sdk.isInitialized() && sdk.isRegistered()) {
                promise.resolve(sdk.getService(ConsentService.class).getConsentStatus().name());
                return;
            }
            Log.w("com.alvelix.misarel", "checkAdConsent error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "checkAdConsent error | SDK is not initialized / registered yet!");
            return;
        }
        Log.w("com.alvelix.misarel", "checkAdConsent error | SDK is null");
        promise.reject("com.alvelix.misarel", "checkAdConsent error | SDK is null");
    }

    /**
     * Compresses the bitmap into memory with the given format and quality (0 to 100) and
     * Base64-encodes the bytes. Android's Base64.DEFAULT flag inserts line breaks every 76
     * characters and ends with a newline.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Downloads offers on the UI thread. On success it stores them in byuOffers, builds one
     * summary item per offer-wall and per rewarded-video group, and starts provider initialization
     * for each of those groups. It then resolves with the summary JSON right away, without waiting
     * for provider initialization. Groups of any other type are skipped.
     */
    public void getOffers(final Activity activity, Promise promise) {
        if (sdk != null) {
            if (sdk.isInitialized() && sdk.isRegistered()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run () {
                        OfferService service = sdk.getService(OfferService.class);
                        service.downloadOffers(new LifecycleServiceCallback<Offers>() {
                            @Override
                            public void onSuccess(Offers offers) {
                                byuOffers = offers;

                                ArrayList<ByuOfferItem> offerWall = new ArrayList<>();
                                ArrayList<ByuOfferItem> rewardedVideos = new ArrayList<>();

                                // Each group is compared against two different Type constants, so
                                // it lands in at most one of the two lists.
                                for (OfferGroup offerGroup : byuOffers.getOfferGroups()) {
                                    if (offerGroup.getType() == Type.OFFERWALLS) {
                                        // The group icon's drawable is cast to BitmapDrawable;
                                        // requireNonNull makes a null drawable throw a
                                        // NullPointerException here, inside the callback.
                                        BitmapDrawable drawable = (BitmapDrawable) offerGroup.getIcon().getDrawable();
                                        Objects.requireNonNull(drawable);
                                        Bitmap bitmap = drawable.getBitmap();
                                        // Quality 100 is the highest JPEG quality Bitmap.compress
                                        // accepts.
                                        String icon = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                                        offerWall.add(new ByuOfferItem(offerGroup.getTitle(), offerGroup.getText(), icon));

                                        // Provider initialization is started for the activity; the
                                        // callback only forwards to the base class, and its
                                        // outcome does not affect the promise.
                                        offerGroup.initializeProviders(activity, new LifecycleServiceCallback<OfferProvider>() {
                                            @Override
                                            public void onSuccess(OfferProvider offerProvider) {
                                                super.onSuccess(offerProvider);
                                            }

                                            @Override
                                            public void onProgress(OfferProvider offerProvider) {
                                                super.onProgress(offerProvider);
                                            }

                                            @Override
                                            public void onFailure(ServiceFailure failure) {
                                                super.onFailure(failure);
                                            }
                                        });

                                    }

                                    if (offerGroup.getType() == Type.REWARDED_VIDEOS) {
                                        BitmapDrawable drawable = (BitmapDrawable) offerGroup.getIcon().getDrawable();
                                        Objects.requireNonNull(drawable);
                                        Bitmap bitmap = drawable.getBitmap();
                                        String icon = encodeToBase64(bitmap, Bitmap.CompressFormat.JPEG, 100);
                                        rewardedVideos.add(new ByuOfferItem(offerGroup.getTitle(), offerGroup.getText(), icon));

                                        offerGroup.initializeProviders(activity, new LifecycleServiceCallback<OfferProvider>() {
                                            @Override
                                            public void onSuccess(OfferProvider offerProvider) {
                                                super.onSuccess(offerProvider);
                                            }

                                            @Override
                                            public void onFailure(ServiceFailure failure) {
                                                super.onFailure(failure);
                                            }
                                        });
                                    }
                                }

                                // Each download replaces both lists, so repeated getOffers calls
                                // do not pile up duplicate items.
                                byuOfferGroup.setOfferWall(offerWall);
                                byuOfferGroup.setRewardedVideos(rewardedVideos);

                                // The resulting JSON looks like
                                // {"offerWall":[{"title":...,"text":...,"icon":...}],"rewardedVideos":[...]},
                                // with keys taken from the field names.
                                String json = new Gson().toJson(byuOfferGroup);
                                Log.d("com.alvelix.misarel", "JSON offers data ->" + json);
                                promise.resolve(json);
                            }

                            @Override
                            public void onFailure(ServiceFailure failure) {
                                Log.w("com.alvelix.misarel", "onFailure" + failure);
                                promise.reject("com.alvelix.misarel", failure.getMessage());
                            }
                        });
                    }
                });
                return;
            }
            Log.w("com.alvelix.misarel", "getOffers error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "getOffers error | SDK is not initialized / registered yet!");
            return;
        }
        Log.w("com.alvelix.misarel", "getOffers error | SDK is null");
        promise.reject("com.alvelix.misarel", "getOffers error | SDK is null");
    }

    /**
     * Requires a non-empty offer-wall summary from getOffers and invokes the first offer-wall
     * provider. The promise resolves with true only when a progress update reports COMPLETED;
     * other statuses are only logged. A failure rejects with the failure's toString.
     */
    public void openOfferWallContent(final Activity activity, Promise promise) {
        if(sdk != null) {
            if(sdk.isInitialized() && sdk.isRegistered()) {
                Log.d("com.alvelix.misarel ->", "byuOffers -> " + byuOffers);
                Log.d("com.alvelix.misarel ->", "byuOfferGroup.offerWall -> " + byuOfferGroup.offerWall);
                if (byuOffers != null && byuOfferGroup != null && byuOfferGroup.offerWall != null && !byuOfferGroup.offerWall.isEmpty()) {
                    // get(0) selects the first provider that byuOffers lists for the offer-wall
                    // type.
                    OfferProvider provider = byuOffers.getOfferProviders(Type.OFFERWALLS).get(0);
                    provider.invoke(activity, new LifecycleServiceCallback<OfferProvider>() {

                        @Override
                        public void onProgress(OfferProvider offerProvider) {
                            super.onProgress(offerProvider);

                            OfferStatus offerStatus = offerProvider.getOfferStatus();

                            if(offerStatus == OfferStatus.COMPLETED){
                                promise.resolve(true);
                            }

                            Log.d("com.alvelix.misarel", "openOfferWallContent | invoking offer provider -> " + offerProvider.getTitle());
                        }

                        @Override
                        public void onFailure(ServiceFailure failure) {
                            super.onFailure(failure);
                            promise.reject("com.alvelix.misarel", failure.toString());
                            Log.e("com.alvelix.misarel", "openOfferWallContent error | invoking offer provider failed -> " + failure.toString());
                        }
                    });

                    return;
                }
                Log.w("com.alvelix.misarel", "openOfferWallContent error | byuOffer is empty");
                promise.reject("com.alvelix.misarel", "byuOffer is empty");
                return;
            }
            Log.w("com.alvelix.misarel", "openOfferWallContent error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "openOfferWallContent error | SDK is not initialized / registered yet!");
            return;
        }
        Log.w("com.alvelix.misarel", "openOfferWallContent error | SDK is null");
        promise.reject("com.alvelix.misarel", "openOfferWallContent error | SDK is null");
    }

    /**
     * Requires a non-empty rewarded-video summary from getOffers, then asks the rewarded-video
     * group to invoke its next offer on the UI thread. A progress update with status COMPLETED
     * resets the attempt counter and resolves with true.
     */
    public void openRewardedVideo(final Activity activity, Promise promise) {
        if (sdk != null) {
            if (sdk.isInitialized() && sdk.isRegistered()) {
                if(byuOffers != null && byuOfferGroup != null && byuOfferGroup.rewardedVideos != null && !byuOfferGroup.rewardedVideos.isEmpty()){
            
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run () {
                            // The group is looked up again from byuOffers on each attempt, so a
                            // retry sees whatever offers the latest getOffers stored.
                            OfferGroup offerGroup = byuOffers.getOfferGroup(Type.REWARDED_VIDEOS);
                            Log.d("com.alvelix.misarel", "openRewardedVideo | offerGroup ->" + offerGroup);
                            
                            offerGroup.invokeNextOffer(activity, new LifecycleServiceCallback<OfferProvider>() {
                                @Override
                                public void onProgress(OfferProvider offerProvider) {
                                    super.onProgress(offerProvider);

                                    OfferStatus offerStatus = offerProvider.getOfferStatus();

                                    if(offerStatus == OfferStatus.COMPLETED){
                                        OPEN_VIDEO_CURRENT_ATTEMPT = 1;
                                        promise.resolve(true);
                                    }

                                    Log.d("com.alvelix.misarel", "openRewardedVideo | invoking offer group -> " + offerProvider.getTitle());
                                    Log.d("com.alvelix.misarel", "openRewardedVideo | video status -> " + offerStatus);
                                }

                                @Override
                                public void onFailure(ServiceFailure failure) {
                                    super.onFailure(failure);

                                    Log.e("com.alvelix.misarel", "openRewardedVideo error | invoking offer group failed -> " + failure.getMessage());

                                    // a video that is not ready yet is retried after a delay, up to the maximum attempts
                                    if(failure.getMessage().contains("not ready")){

                                        // Worked case with a maximum of 3: attempt 1 fails as not
                                        // ready, so a retry is scheduled and becomes attempt 2;
                                        // attempt 2 fails the same way and becomes attempt 3; at
                                        // attempt 3 the test 3 < 3 is false, so the method rejects
                                        // with "maximum attempt reached (3)".
                                        if(OPEN_VIDEO_CURRENT_ATTEMPT < OPEN_VIDEO_MAX_ATTEMPT){
                                            // The Timer fires after 2000 ms on its own background
                                            // thread. The recursive call re-checks the
                                            // preconditions and hops back to the UI thread through
                                            // runOnUiThread, and it reuses the same promise, so
                                            // only the last attempt settles it.
                                            new Timer().schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // The counter is increased when the delayed task
                                                    // runs, just before the retry, not at the moment the
                                                    // task is scheduled.
                                                    OPEN_VIDEO_CURRENT_ATTEMPT++;
                                                    openRewardedVideo(activity, promise);
                                                }
                                            }, 2000);
                                        }else {
                                            OPEN_VIDEO_CURRENT_ATTEMPT = 1;
                                            Log.e("com.alvelix.misarel", "openRewardedVideo error | maximum attempt reached ("+OPEN_VIDEO_MAX_ATTEMPT+")");
                                            promise.reject("com.alvelix.misarel", "maximum attempt reached ("+OPEN_VIDEO_MAX_ATTEMPT+")");
                                        }
                                    }else {
                                        // Any failure without "not ready" in its message ends the
                                        // request at once and resets the counter for the next
                                        // call.
                                        OPEN_VIDEO_CURRENT_ATTEMPT = 1;
                                        promise.reject("com.alvelix.misarel", failure.toString());
                                    }
                                }
                            });
                        }
                    });
                } else {
                    Log.w("com.alvelix.misarel", "openRewardedVideo error | byuOffer is empty");
                    promise.reject("com.alvelix.misarel", "byuOffer is empty");
                }

                return;
            }

            Log.w("com.alvelix.misarel", "openRewardedVideo error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "openRewardedVideo error | SDK is not initialized / registered yet!");
            return;

        }
        Log.w("com.alvelix.misarel", "openRewardedVideo error | SDK is null");
        promise.reject("com.alvelix.misarel", "openRewardedVideo error | SDK is null");
    }

    /**
     * Resolves on the UI thread with the JSON of the rewarded-video list cached by the last
     * getOffers, without downloading anything. Before getOffers has set the list it is null, and
     * Gson serializes null as the string "null".
     */
    public void getOfferVideo (final Activity activity, Promise promise) {
        if (sdk != null) {
            if (sdk.isInitialized() && sdk.isRegistered()) {
                activity.runOnUiThread(() -> {
                    Log.d("com.alvelix.misarel", "getOfferVideo | rewarded video data ->" + byuOfferGroup.getRewardedVideos());
                    promise.resolve(new Gson().toJson(byuOfferGroup.getRewardedVideos()));
                });
                return;
            }
            Log.w("com.alvelix.misarel", "getOfferVideo error | SDK is not initialized / registered yet!");
            promise.reject("com.alvelix.misarel", "getOfferVideo error | SDK is not initialized / registered yet!");
            return;
        }
        Log.w("com.alvelix.misarel", "getOfferVideo error | SDK is null");
        promise.reject("com.alvelix.misarel", "getOfferVideo error | SDK is null");
    }
}
