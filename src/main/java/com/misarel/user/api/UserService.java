package com.misarel.user.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.misarel.sdk.androidlib.rest.UtmTags;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.callbacks.ServiceHandle;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotAvailableException;
import com.misarel.sdk.javalib.init.SdkService;
import com.misarel.user.api.wallet.TransactionType;
import com.misarel.user.api.wallet.UserWallet;

import java.util.List;

/**
 * SDK service for the user profile, registration, wallet and onboarding. Most calls are
 * asynchronous and report through LifecycleServiceCallback.
 */
@SdkService
public interface UserService extends SdkPublicService {

    /**
     * Returns the local user profile object synchronously.
     * @return The current user profile
     */
    UserProfile getUserProfile();

    /**
     * Registers the current user asynchronously.
     * @param sdkUserNumber The unique identification id. This can be a msisdn number or any I.D.
     * @param tags The Urchin tracking module tags
     * @param sdkUserConsent The consent options you want to enable for this registration
     * @param callback The callback interface with the logic you want to perform after the registration
     *                 is complete.
     */
    @Deprecated
    void registerUser(String sdkUserNumber, UtmTags tags, UserConsent sdkUserConsent, LifecycleServiceCallback<UserProfile> callback);

    /**
     * Request-based registration in which the request object also acts as the result callback. The
     * returned handle is typed to String.
     */
    ServiceHandle<String> registerUser(UserRegistrationRequest request);

    /**
     * Return the user wallet instance.
     * @return Returns the current instance of the user wallet
     */
    UserWallet getUserWallet();


    /**
     * Requests a user profile refresh from the server.
     */
    void downloadUserProfile();

    /**
     * Requests a user profile refresh from the server asynchronously.
     *
     * @param callback The callback to perform logic when the request is solved
     */
    void downloadUserProfile(LifecycleServiceCallback<UserProfile> callback);

    /**
     * Requests the user profile.
     *
     * @param callback The callback to fire when the request is solved.
     */
    void getUserProfile(LifecycleServiceCallback<UserProfile> callback);

    /**
     * Sends a user profile update.
     * @param userProfile The user profile clone with new field values
     */
    void uploadUserProfile(UserProfileClone userProfile);

    /**
     * Sends a user profile update.
     * @param userProfile The user profile clone with new field values
     * @param callback The callback to fire when the request is solved.
     *
     */
    void uploadUserProfile(UserProfileClone userProfile, LifecycleServiceCallback<UserProfile> callback);

    /**
     * Sends changed address fields without a callback, so no result is reported.
     */
    void uploadUserAddress(UserAddressClone userAddress);

    /**
     * Same upload, with the stored UserAddress reported through the callback.
     */
    void uploadUserAddress(UserAddressClone userAddress, LifecycleServiceCallback<UserAddress> callback);

    /**
     * Returns the user profile clone that can be used to add changes and upload the user profile.
     *
     * @return The clone of the current user profile
     */
    @Deprecated
    default UserProfileClone getUserProfileClone() {
        // Synchronous, and relies on getUserProfile() not returning null.
        return getUserProfile().getClone();
    }

    /**
     * Returns the synchronous instance of the interests object.
     *
     * @return The corresponding Interests object.
     */
    Interests getInterests();

    /**
     * Returns the synchronous instance of the provinces object.
     *
     * @return The corresponding Provinces object.
     */
    Provinces getProvinces();

    /**
     * Downloads the provinces from the server asynchronously.
     *
     * @param callback The callback to fire when the download is complete.
     */
    void downloadProvinces(LifecycleServiceCallback<Provinces> callback);

    /**
     * Downloads the interests from the server asynchronously.
     *
     * @param callback The callback to fire when the download is complete.
     */
    void downloadInterests(LifecycleServiceCallback<Interests> callback);

    /**
     * Requests a lock reset e-mail for the given lock type.
     */
    void sendLockResetEmail(LockType type, String mediaName, byte[] lockPayload, Long timeStamp, LifecycleServiceCallback<String> callback);

    /**
     * Delivers the template used for msisdn validation and country selection.
     */
    void downloadMsisdnTemplate(LifecycleServiceCallback<MsisdnTemplate> callback);

    void downloadOnboardingTasks(LifecycleServiceCallback<List<OnboardingTask>> callback);

    /**
     * The task must not be null. This declares the same exception that OnboardingTask.execute
     * throws by default.
     */
    void executeOnboardingTask(AppCompatActivity activity, LifecycleServiceCallback<Boolean> callback, @NonNull OnboardingTask task) throws SdkServiceNotAvailableException;

    /**
     * Conditions are registered per task type. The two queries below report whether any are
     * defined for a type and whether they all hold.
     */
    void addOnboardingTaskCompletionCondition(OnboardingTaskType taskType, OnboardingTaskCondition condition);
    boolean areOnboardingTaskCompletionConditionsDefined(OnboardingTaskType taskType);
    boolean areOnboardingTaskCompletionConditionsMet(OnboardingTaskType taskType);

    /**
     * Fetches asynchronously the user wallet events
     * @param callback The callback to perform logic when the wallet values are solved
     */
    default void downloadUserWallet(LifecycleServiceCallback<UserWallet> callback) {
        // Defaults are no transactions, a null awaitPrevious and no lastID.
        downloadUserWallet(callback, false, null, null);
    }

    /**
     * Downloads the wallet balance
     */
    default void updateWallet() {
        // Passes no callback, so nothing is reported back; this is the only default that sets
        // includeTransactions to true.
        downloadUserWallet(null, true, null, null);
    }

    /**
     * Fetches asynchronously a user wallet transactions
     * @param callback The callback to perform logic when the wallet values are solved
     */
    default  void downloadUserTransactions(LifecycleServiceCallback<UserWallet> callback) {
        // No transaction filter and no lastID.
        downloadUserTransactions(callback, null, null);
    }

    /**
     * Fetches asynchronously a user wallet transactions
     * @param callback The callback to perform logic when the wallet values are solved
     * @param lastID The last known transaction id
     */
    default void downloadUserTransactions(LifecycleServiceCallback<UserWallet> callback, Integer lastID) {
        // Keeps lastID but applies no transaction filter.
        downloadUserTransactions(callback, null, lastID);
    }

    /**
     * Fetches asynchronously the user wallet events
     * @param callback The callback to perform logic when the wallet values are solved
     * @param includeTransactions If true this information is also added
     * @param lastID The last known transaction id
     */
    void downloadUserWallet(LifecycleServiceCallback<UserWallet> callback, boolean includeTransactions, Boolean awaitPrevious, Integer lastID);

    /**
     * Fetches asynchronously a user wallet transactions
     * @param callback The callback to perform logic when the wallet values are solved
     * @param transactionFilter A filter for the query of a particular type of transactions
     * @param lastID The last known transaction id
     */
    void downloadUserTransactions(@Nullable LifecycleServiceCallback<UserWallet> callback,  TransactionType transactionFilter, Integer lastID);

    /**
     * XOR with a fixed mask, so applying it twice returns the original key. A null key throws
     * NullPointerException on unboxing.
     */
    static Integer hashUserKey(Integer userKey) { return userKey ^ 0x6A895BE3; }

}
