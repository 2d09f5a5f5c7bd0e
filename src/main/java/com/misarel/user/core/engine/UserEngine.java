/*
 * Runs the user-side REST calls of the SDK: registration, profile, wallet, onboarding tasks, lock
 * reset, province and interest lists, and address upload. Registration is two steps:
 * startRegistration posts the request, then confirmRegistration puts the returned info back and
 * stores the resulting credentials. Profile download and upload both pass through
 * NewServerUserProfile, which swaps the result into the shared userProfileWrapper, refreshes
 * provinces when needed and then notifies observers. Once late initialisation has run, a
 * global-user-key observer clears cached per-user data on every key change and queues a
 * WorkManager job to fetch the new profile.
 */
package com.misarel.user.core.engine;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.apm.ApmChildSpan;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.mx.java.data.Empty;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.RestState;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceHandle;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;
import com.misarel.sdk.javalib.init.SdkModule;
import com.misarel.sdk.javalib.init.SdkModuleClass;
import com.misarel.user.api.OnboardingTask;
import com.misarel.user.api.OnboardingTaskType;
import com.misarel.user.api.UserRegistrationRequest;
import com.misarel.user.api.wallet.UserWallet;
import com.misarel.user.core.services.ResetLock;
import com.misarel.user.core.services.ServerUserBalances;
import com.misarel.user.core.services.UserWalletImpl;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpMethod;

@SdkModule
public class UserEngine extends SdkModuleClass {

    /**
     * Looks up the single module instance registered with SdkModuleClass; UserProfileWorker needs
     * it because WorkManager builds the worker itself.
     */
    public static UserEngine get() {
        return SdkModuleClass.get(UserEngine.class);
    }

    /**
     * Last global user key seen by the observer set up in onAfterExtraLate, so it stays null until
     * that observer delivers a non-null key; confirmRegistration treats null as a new install.
     */
    private String currentGlobalUserKey;
    /**
     * Starts as an empty ServerUserProfile. NewServerUserProfile replaces its data, uploadAddress
     * patches the address inside it, and a change of user key invalidates it.
     */
    private final ObservableWrapper<ServerUserProfile> userProfileWrapper = new ObservableWrapper<>(new ServerUserProfile());
    /**
     * Starts as an empty ServerInterests and is exposed through its getter; downloadInterests
     * caches its result in the SDK configuration, not in this wrapper.
     */
    private final ObservableWrapper<ServerInterests> interestsWrapper = new ObservableWrapper<>(new ServerInterests());

    public ObservableWrapper<ServerUserProfile> getUserProfileWrapper() {
        return this.userProfileWrapper;
    }

    public ObservableWrapper<ServerInterests> getInterestsWrapper() {
        return this.interestsWrapper;
    }

    /**
     * Fetches the templates for a partner with guest authentication, since no user credentials are
     * needed here, and hands the raw response body to the caller. The executing exchange is
     * returned to the caller.
     */
    public RestExchange<Empty, ServerMsisdnTemplateList> downloadMsisdnTemplates(String partnerKey, @NonNull ServiceCallback<ServerMsisdnTemplateList> callback, ApmSpan<?> apmSpan) {
        return new RestExchange<>(ServerMsisdnTemplateList.class, "5.0")
                .addPath("/register")
                .addParameter("partnerKey", partnerKey)
                .setApmSpan(apmSpan)
                .setGuestAuthentication()
                .setHttpMethod(HttpMethod.GET)
                .setCallback(new SimpleCallback<RestExchange<?, ServerMsisdnTemplateList>>() {
                    @Override
                    public void onSuccess(RestExchange<?, ServerMsisdnTemplateList> result) {
                        ServerMsisdnTemplateList body = result.getResponseBody();
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onFailure(Object value) {
                        // The failure value is the exchange itself, so it is cast back and turned
                        // into a ServiceFailure; every other failure path in this class does the
                        // same.
                        callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                }).execute();
    }

    /**
     * Wraps the public request in a RegistrationInfo and posts it as a guest.
     */
    public RestExchange<RegistrationInfo, RegistrationInfo> startRegistration(UserRegistrationRequest request, @NonNull ServiceCallback<RegistrationInfo> callback, ApmSpan<?> apmSpan) {
        RegistrationInfo registrationRequest = new RegistrationInfo(request);
        return new RestExchange<>(RegistrationInfo.class, "5.0")
                .addPath("/register")
                .setApmSpan(apmSpan)
                .setRequestBody(registrationRequest)
                .setGuestAuthentication()
                .setHttpMethod(HttpMethod.POST)
                .setCallback(new SimpleCallback<RestExchange<?, RegistrationInfo>>() {
                    @Override
                    public void onSuccess(RestExchange<?, RegistrationInfo> result) {
                        RegistrationInfo body = result.getResponseBody();
                        // Stores the partner department in private SDK state before the caller is
                        // told, so the value is already set when the caller moves on to
                        // confirmRegistration.
                        Sdk.priv().setPartnerDept(body.getPartnerDept());
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onFailure(Object value) {
                        callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                }).execute();
    }

    /**
     * Second registration step: puts the RegistrationInfo from startRegistration, including the
     * verification code, back to the same path.
     */
    public ServiceHandle<?> confirmRegistration(RegistrationInfo registrationInfo, ServiceCallback<RegistrationInfo> callback, ApmSpan<?> apmSpan) {
        return new RestExchange<>(RegistrationInfo.class, "5.0")
                .addPath("/register")
                // a new install has currentGlobalUserKey == null
                .addParameter("newInstall", currentGlobalUserKey == null)
                .setApmSpan(apmSpan)
                .setRequestBody(registrationInfo)
                .setGuestAuthentication()
                .setHttpMethod(HttpMethod.PUT)
                .setCallback(new SimpleCallback<RestExchange<?, RegistrationInfo>>() {
                    @Override
                    public void onSuccess(RestExchange<?, RegistrationInfo> result) {
                        // The user key comes from the server response, but the secret paired with
                        // it is the verification code from the caller's own object. The caller
                        // then gets that object back, not the response body.
                        final String userKey = result.getResponseBody().getUserKey().toString();
                        Sdk.priv().setCredentials(userKey, registrationInfo.getVerificationCode());
                        // The span is optional; when one is given, it is tagged with the new user
                        // key so the trace can be matched to the account.
                        if (apmSpan != null) apmSpan.addTag(ApmTag.credentials(userKey));
                        callback.onSuccess(registrationInfo);
                    }

                    @Override
                    public void onFailure(Object value) {
                        callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                }).execute();
    }

    public ServiceHandle<?> downloadUser(final ServiceCallback<ObservableWrapper<ServerUserProfile>> callback) {
        return downloadUser(callback, null);
    }

    /**
     * Fetches the profile with withAddress=true, so the stored profile carries the address that
     * uploadAddress later replaces in place.
     */
    public ServiceHandle<?> downloadUser(final ServiceCallback<ObservableWrapper<ServerUserProfile>> callback, ApmSpan<?> apmSpan) {
        return new RestExchange<>(ServerUserProfile.class, "11.0")
                .addPath("/user")
                .setApmSpan(apmSpan)
                .addParameter("withAddress", true)
                .setUserAuthentication()
                .setHttpMethod(HttpMethod.GET)
                .setCallback(new NewServerUserProfile(callback))
                .execute();
    }

    /**
     * Public overload without a span; unlike downloadUser it returns nothing, so the caller gets
     * no handle to the exchange.
     */
    public void uploadUser(ServerUserProfile newUserProfile, final ServiceCallback<ObservableWrapper<ServerUserProfile>> callback) {
        uploadUser(newUserProfile, callback, null);
    }

    /**
     * Puts the whole profile. The server's answer, not newUserProfile, becomes the wrapper's data
     * through NewServerUserProfile.
     */
    private void uploadUser(ServerUserProfile newUserProfile, ServiceCallback<ObservableWrapper<ServerUserProfile>> callback, ApmSpan<?> apmSpan) {
        new RestExchange<>(ServerUserProfile.class, "11.0")
                .addPath("/user")
                .setApmSpan(apmSpan)
                .setRequestBody(newUserProfile)
                .setUserAuthentication()
                .setHttpMethod(HttpMethod.PUT)
                .setCallback(new NewServerUserProfile(callback))
                .execute();
    }

    /**
     * All four filters go out as query parameters, with withTransactions sent under the name
     * withInfo. A null callback is allowed: the wallet is still fetched and saved.
     */
    public ServiceHandle<?> downloadUserWallet(@Nullable LifecycleServiceCallback<UserWallet> callback, Boolean withTransactions, Boolean noGroup, Integer typeId, Integer lastId) {
        final RestExchange<?, ServerWallet> apply = new RestExchange<>(ServerWallet.class, "11.0")
                .setUserAuthentication()
                .setHttpMethod(HttpMethod.GET)
                .addPath("/user/wallet")
                .addParameter("withInfo", withTransactions)
                .addParameter("noGroup", noGroup)
                .addParameter("lastId", lastId)
                .addParameter("typeId", typeId)
                .setCallback(new SimpleCallback<RestExchange<?, ServerWallet>>() {
                    @Override
                    public void onSuccess(RestExchange<?, ServerWallet> result) {
                        UserWalletImpl wallet = new UserWalletImpl(result.getResponseBody());
                        // The wallet is saved before the callback hears of it, so anything the
                        // callback reads after this sees the new data.
                        wallet.save();
                        if (callback != null) callback.onSuccess(wallet);
                    }

                    @Override
                    public void onFailure(Object value) {
                        if (callback != null)
                            callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                })
                .execute();
        // Right after the request starts, the caller gets a progress wallet built from the
        // balances cached in the SDK configuration, so old balances can be shown while the fresh
        // ones load.
        if (callback != null)
            callback.onProgress(new UserWalletImpl(new ServerWallet(Sdk.conf().getProperty(ServerUserBalances.class))));
        return apply;
    }

    public ServiceHandle<?> downloadOnboardingTasks(@Nullable ServiceCallback<List<ServerOnboardingTask>> callback, OnboardingTaskType... tasksTypeToFilters) {
        // Joins the types with commas through their toString, so two types A and B become "A,B". A
        // null or empty array gives null, which asks for no filter.
        @Nullable String tasksFilterStr = tasksTypeToFilters != null && tasksTypeToFilters.length > 0 ? TextUtils.join(",", tasksTypeToFilters) : null;
        return new RestExchange<>(ServerOnboardingTask.OnboardingTasks.class, ServerOnboardingTask.OnboardingTasks.API_VERSION)
                .addPath("/user/onboarding")
                .setHttpMethod(HttpMethod.GET)
                .addParameter("fingerprint", Build.FINGERPRINT)
                .addParameter("tasks", tasksFilterStr)
                .setUserAuthentication()
                .setCallback(new SimpleCallback<RestExchange<?, ServerOnboardingTask.OnboardingTasks>>() {
                    @Override
                    public void onSuccess(RestExchange<?, ServerOnboardingTask.OnboardingTasks> result) {
                        if (callback != null) callback.onSuccess(result.getResponseBody());
                    }

                    @Override
                    public void onFailure(Object value) {
                        if (callback != null)
                            callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                })
                .execute();
    }

    /**
     * Posts the lock-reset data for the given user key, sent as uuid. No authentication mode is
     * set on this exchange, and the callback gets the server's ResetLock.
     */
    public ServiceHandle<?> sendLockResetEmail(ResetLock resetLock, String userKey, ServiceCallback<ResetLock> callback) {
        return new RestExchange<>(ResetLock.class, "1.0")
                .addPath("/user/resetlock")
                .setHttpMethod(HttpMethod.POST)
                .addParameter("uuid", userKey)
                .setRequestBody(resetLock)
                .setCallback(new SimpleCallback<RestExchange<?, ResetLock>>() {
                    @Override
                    public void onSuccess(RestExchange<?, ResetLock> result) {
                        callback.onSuccess(result.getResponseBody());
                    }

                    @Override
                    public void onFailure(Object value) {
                        callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                }).execute();

    }

    /**
     * Reports a failed onboarding task to the same onboarding path with PUT. A null task sends a
     * null task id, and success passes null because the body is Empty.
     */
    public ServiceHandle<?> reportOnboardingTaskException(@Nullable ServiceCallback<Void> callback, OnboardingTask task, String exceptionMessage) {
        return new RestExchange<>(Empty.class, ServerOnboardingTask.OnboardingTasks.API_VERSION)
                .addPath("/user/onboarding")
                .setHttpMethod(HttpMethod.PUT)
                .addParameter("fingerprint", Build.FINGERPRINT)
                .addParameter("onboardingTaskId", task == null ? null : task.getId())
                .addParameter("exception", exceptionMessage)
                .setUserAuthentication()
                .setCallback(new SimpleCallback<RestExchange<?, Empty>>() {
                    @Override
                    public void onSuccess(RestExchange<?, Empty> result) {
                        if (callback != null) callback.onSuccess(null);
                    }

                    @Override
                    public void onFailure(Object value) {
                        if (callback != null)
                            callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                })
                .execute();
    }

    /**
     * Only a null country code is accepted. Any other value throws before a request is made, and
     * NewServerUserProfile relies on this by always passing null.
     */
    public ServiceHandle<Void> downLoadProvinces(String isoCountryCode, ServiceCallback<ServerProvinces> callback) {
        if (isoCountryCode != null)
            throw new SdkRuntimeException("Downloading Provinces by Country Code not supported yet");
        return new RestExchange<>(ServerUserAspectList.class, "1.0")
                .addPath("/user/aspects")
                .setHttpMethod(HttpMethod.GET)
                .addParameter("typeId", UserAspects.PROVINCE.getId())
                .addParameter("withIcons", true)
                .setUserAuthentication()
                .setCallback(new SimpleCallback<RestExchange<?, ServerUserAspectList>>() {
                    @Override
                    public void onSuccess(RestExchange<?, ServerUserAspectList> result) {
                        ServerProvinces serverProvinces = new ServerProvinces(result.getResponseBody());
                        // Caches the provinces in the SDK configuration, where
                        // NewServerUserProfile compares their country with the profile's. A null
                        // callback is allowed, as for the fire-and-forget reload.
                        Sdk.conf().setProperty(ServerProvinces.class, serverProvinces);
                        if (callback != null) callback.onSuccess(serverProvinces);
                    }

                    @Override
                    public void onFailure(Object value) {
                        if (callback != null)
                            callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                }).execute();

    }

    /**
     * Same request as downLoadProvinces but for the interest aspect type. The result is cached in
     * the SDK configuration under ServerInterests.
     */
    public ServiceHandle<Void> downloadInterests(ServiceCallback<ServerInterests> callback) {
        return new RestExchange<>(ServerUserAspectList.class, "1.0")
                .addPath("/user/aspects")
                .setHttpMethod(HttpMethod.GET)
                .addParameter("typeId", UserAspects.INTEREST.getId())
                .addParameter("withIcons", true)
                .setUserAuthentication()
                .setCallback(new SimpleCallback<RestExchange<?, ServerUserAspectList>>() {
                    @Override
                    public void onSuccess(RestExchange<?, ServerUserAspectList> result) {
                        ServerInterests serverInterests = new ServerInterests(result.getResponseBody());
                        Sdk.conf().setProperty(ServerInterests.class, serverInterests);
                        if (callback != null) callback.onSuccess(serverInterests);
                    }

                    @Override
                    public void onFailure(Object value) {
                        callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                }).execute();

    }

    public ServiceHandle<Void> uploadAddress(ServerUserAddress userAddress, ServiceCallback<ObservableWrapper<ServerUserProfile>> callback) {
        return uploadAddress(userAddress, callback, null);
    }

    /**
     * A missing id means the address is new, so it is posted; an address with an id is put. For
     * example, a fresh ServerUserAddress with id null goes out as POST.
     */
    public ServiceHandle<Void> uploadAddress(ServerUserAddress userAddress, ServiceCallback<ObservableWrapper<ServerUserProfile>> callback, ApmSpan<?> apmSpan) {
        return new RestExchange<>(ServerUserAddress.class, "11.0")
                .addPath("/user/address")
                .setApmSpan(apmSpan)
                .setHttpMethod(userAddress.getId() == null ? HttpMethod.POST : HttpMethod.PUT)
                .setRequestBody(userAddress)
                .setUserAuthentication()
                .setCallback(new SimpleCallback<RestExchange<?, ServerUserAddress>>() {
                    @Override
                    public void onSuccess(RestExchange<?, ServerUserAddress> result) {
                        ServerUserAddress body = result.getResponseBody();
                        // setAddress returns the profile itself, so the current profile with the
                        // server's address is stored back into the wrapper. The callback then gets
                        // the shared wrapper.
                        userProfileWrapper.setData(userProfileWrapper.getData().setAddress(body));
                        callback.onSuccess(userProfileWrapper);
                    }

                    @Override
                    public void onFailure(Object value) {
                        callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
                    }
                }).execute();
    }

    /**
     * Shared callback for profile download and upload. It passes request and response events on to
     * an optional caller callback and makes the server's profile the wrapper's new data.
     */
    private class NewServerUserProfile extends SimpleCallback<RestExchange<?, ServerUserProfile>> {
        private final ServiceCallback<ObservableWrapper<ServerUserProfile>> callback;

        NewServerUserProfile(ServiceCallback<ObservableWrapper<ServerUserProfile>> callback) {
            this.callback = callback;
        }

        @Override
        public void onRequest() {
            if (callback != null) callback.onRequest();
        }

        @Override
        public void onResponse() {
            if (callback != null) callback.onResponse();
        }

        @Override
        public void onSuccess(RestExchange<?, ServerUserProfile> result) {
            ServerUserProfile body = result.getResponseBody();
            // The body replaces the wrapper's data before anything else runs, so the province
            // check and the callback both see the new profile.
            userProfileWrapper.setData(body);
            // reload provinces when none are cached or they belong to another country
            ServerProvinces provinces = Sdk.conf().getProperty(ServerProvinces.class);
            // Reloads provinces when none are cached or the cached set's ISO code differs from the
            // profile's country id. For example, after a user switch the cache is cleared to null,
            // so the next profile always triggers a reload.
            if (provinces == null || !Objects.equals(body.getCountryId(), provinces.getIsoCountryCode())) {
                downLoadProvinces(null, null);
            }
            // The caller's callback runs first; observers of the wrapper are then notified through
            // HandlerOps on the main thread.
            if (callback != null) callback.onSuccess(userProfileWrapper);
            HandlerOps.invokeOnMainThreadImmediate(userProfileWrapper::notifyObservers);
        }

        @Override
        public void onFailure(Object value) {
            if (callback != null)
                callback.onFailure(RestState.getServiceFailure((RestExchange<?, ?>) value));
        }
    }

    /**
     * Registers the user-key observer once the SDK reaches this late stage, and only then lets the
     * base class finish.
     */
    @Override
    protected void onAfterExtraLate(ApmChildSpan apmSpan) {
        Sdk.conf().addObserver(SdkProperties.GLOBAL_USER_KEY, new DataObserver<>() {
            @Override
            public void update(String newGlobalUserKey) {
                // Acts only on a real change, so setting the same key again does nothing. A change
                // invalidates the profile and clears the four cached per-user properties, so data
                // from the previous user is not reused.
                if (!Objects.equals(currentGlobalUserKey, newGlobalUserKey)) {
                    currentGlobalUserKey = newGlobalUserKey;
                    userProfileWrapper.invalidate();

                    Sdk.conf().setProperty(ServerProvinces.class, null);
                    Sdk.conf().setProperty(ServerInterests.class, null);
                    Sdk.conf().setProperty(ServerUserProfile.class, null);
                    Sdk.conf().setProperty(ServerUserBalances.class, null);

                    // The profile is fetched only when a user is present; a key that changes to
                    // null, such as on logout, just leaves the caches cleared.
                    if (newGlobalUserKey != null) backgroundDownloadUserProfile(0);
                }
            }
        });
        super.onAfterExtraLate(apmSpan);
    }

    /**
     * Queues a one-time fetch that waits for a network connection after delay seconds. The work is
     * unique by the worker's class name with KEEP, so while one fetch is still queued a new
     * request is dropped. A null delay fails when it is unboxed.
     */
    public void backgroundDownloadUserProfile(Integer delay) {
        Constraints workTaskReqs = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest workTaskRequest = new OneTimeWorkRequest.Builder(UserProfileWorker.class)
                .setConstraints(workTaskReqs)
                .setInitialDelay(delay, TimeUnit.SECONDS)
                .build();

        WorkManager.getInstance(Sdk.env().getApplication())
                .enqueueUniqueWork(UserProfileWorker.class.getCanonicalName(), ExistingWorkPolicy.KEEP, workTaskRequest);
    }

    /**
     * Public and static with this constructor so WorkManager can create it without a UserEngine
     * instance.
     */
    public static class UserProfileWorker extends Worker {

        public UserProfileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @NonNull
        @Override
        public Result doWork() {
            UserEngine userEngine = UserEngine.get();
            // Starts the download and returns without waiting for the response. On failure it
            // queues a new fetch in 3600 seconds through backgroundDownloadUserProfile.
            userEngine.downloadUser(new ServiceCallback<>() {
                @Override
                public void onFailure(ServiceFailure failure) {
                    userEngine.backgroundDownloadUserProfile(3600); // retry in one hour
                }
            });
            Logger.DIRECT.d(this.getClass().getSimpleName(), "Finished Work Task for downloading User Profile");
            // Reports success whatever the download's outcome, so WorkManager's own retry is not
            // used; retries come only from the failure callback above.
            return Result.success();
        }
    }
}
