/*
 * Exposes the user module's operations (registration, profile and address sync, wallet, provinces,
 * interests, onboarding tasks and lock reset email) by delegating network work to one shared
 * UserEngine and reading cached values from Sdk.conf() properties. Each asynchronous call wraps
 * the caller's LifecycleServiceCallback in an adapter that turns server data into a public API
 * object, for example ServerProvinces into ProvincesImpl. Each adapter registers itself as an
 * observer of that callback, and on ON_DESTROY it drops the callback so that later engine results
 * are ignored. Synchronous getters only wrap whatever is stored in configuration at the moment of
 * the call. Onboarding completion conditions are held in memory per service instance, keyed by
 * task type.
 */
package com.misarel.user.core.services;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.StrictHashListTable;
import com.misarel.mx.java._Assert;
import com.misarel.sdk.androidlib.rest.UtmTags;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.SdkRegistration;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceHandle;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotAvailableException;
import com.misarel.sdk.javalib.init.SdkConfigurable;
import com.misarel.sdk.javalib.init.SdkModuleClass;
import com.misarel.sdk.javalib.init.SdkServiceProvider;
import com.misarel.user.api.Interests;
import com.misarel.user.api.LockType;
import com.misarel.user.api.MsisdnTemplate;
import com.misarel.user.api.OnboardingTask;
import com.misarel.user.api.OnboardingTaskCondition;
import com.misarel.user.api.OnboardingTaskType;
import com.misarel.user.api.Provinces;
import com.misarel.user.api.UserAddress;
import com.misarel.user.api.UserAddressClone;
import com.misarel.user.api.UserConsent;
import com.misarel.user.api.UserId;
import com.misarel.user.api.UserProfile;
import com.misarel.user.api.UserProfileClone;
import com.misarel.user.api.UserRegistrationRequest;
import com.misarel.user.api.UserService;
import com.misarel.user.api.wallet.TransactionType;
import com.misarel.user.api.wallet.UserWallet;
import com.misarel.user.core.engine.ServerInterests;
import com.misarel.user.core.engine.ServerMsisdnTemplateList;
import com.misarel.user.core.engine.ServerOnboardingTask;
import com.misarel.user.core.engine.ServerProvinces;
import com.misarel.user.core.engine.ServerUserProfile;
import com.misarel.user.core.engine.ServerWallet;
import com.misarel.user.core.engine.UserEngine;

import java.util.List;

@SdkServiceProvider
public class UserServiceImpl extends SdkConfigurable implements UserService {
    /**
     * Static, so every instance of this service uses the same engine, resolved once when the class
     * is initialized.
     */
    static UserEngine engine = SdkModuleClass.get(UserEngine.class);
    /**
     * Instance field, so conditions added through one service instance are not visible to another;
     * nothing in this class ever removes conditions.
     */
    private final StrictHashListTable<OnboardingTaskType, OnboardingTaskCondition> onboardingTaskCompletionConditionTable = new StrictHashListTable<>();

    @Override
    public boolean areOnboardingTaskCompletionConditionsDefined(OnboardingTaskType task) {
        return onboardingTaskCompletionConditionTable.containsValuesForKey(task);
    }

    @Override
    public boolean areOnboardingTaskCompletionConditionsMet(OnboardingTaskType task) {
        // Conditions are checked in the order they were added, and the loop stops at the first
        // unmet one, so isMet is not called on the conditions after it.
        for (OnboardingTaskCondition condition : onboardingTaskCompletionConditionTable.getValuesForKey(task)){
           if(!condition.isMet()) return false;
        }
        return true;
    }

    @Override
    public void addOnboardingTaskCompletionCondition(OnboardingTaskType task, @NonNull OnboardingTaskCondition condition) {
        // Appending to the rear keeps the evaluation order in
        // areOnboardingTaskCompletionConditionsMet the same as the order of the add calls.
        onboardingTaskCompletionConditionTable.addValueToRear(task, _Assert.Argument.notNull(condition, "condition"));
    }

    @Override
    @Deprecated
    public void registerUser(String userIdentifier,
                             UtmTags utmTags,
                             UserConsent userConsent,
                             LifecycleServiceCallback<UserProfile> registrationCallback) {

        // The request receives the callback's lifecycle, or null when there is no callback, and
        // its own onSuccess and onFailure forward to the optional callback; the UserRegistration
        // handle is not returned, so the caller cannot keep it.
        new UserRegistration(engine, new UserRegistrationRequest(
            registrationCallback == null? null: registrationCallback.getLifecycle(), 
            new UserId(userIdentifier), utmTags, userConsent) {
            
            @Override
            public void onSuccess(UserProfile data) {
                if(registrationCallback != null) registrationCallback.onSuccess(data);
            }

            @Override
            public void onFailure(ServiceFailure failure) {
                if(registrationCallback != null) registrationCallback.onFailure(failure);
            }
        });
    }

    @Override
    public void downloadMsisdnTemplate(final LifecycleServiceCallback<MsisdnTemplate> callback) {
        // The partner key comes from the SdkRegistration configuration property, and each
        // successful reply is wrapped in MsIsdnTemplateImpl before it reaches the caller.
        SdkRegistration registration = Sdk.conf().getProperty(SdkRegistration.class);
        engine.downloadMsisdnTemplates(registration.getPartnerKey(), new ServiceCallback<ServerMsisdnTemplateList>() {
            @Override
            public void onSuccess(ServerMsisdnTemplateList templateList) {
                callback.onSuccess(new MsIsdnTemplateImpl(templateList));
            }

            @Override
            public void onFailure(ServiceFailure failure) {
                callback.onFailure(failure);
            }
        }, null);
    }

    @Override
    public ServiceHandle<String> registerUser(UserRegistrationRequest request) {
        // The registration object itself is returned as the ServiceHandle, so the request's own
        // callbacks receive the outcome.
        return new UserRegistration(engine, request);
    }

    @Override
    public void downloadUserProfile() {
        // Without a callback the engine is given a null listener and the download is
        // fire-and-forget.
        downloadUserProfile(null);
    }

    @Override
    public void downloadUserProfile(LifecycleServiceCallback<UserProfile> callback) {
        // The adapter converts the engine's ObservableWrapper<ServerUserProfile> into a
        // UserProfileImpl for the caller.
        engine.downloadUser(callback == null ? null : new UserProfileCallback(callback)
        );
    }

    @Override
    public void uploadUserProfile(UserProfileClone clone) {
        uploadUserProfile(clone, null);
    }

    @Override
    public void uploadUserProfile(UserProfileClone clone, LifecycleServiceCallback<UserProfile> callback) {
        // An invalid clone never reaches the engine; an OPERATION_NOT_ALLOWED failure is posted to
        // the main thread instead, and only when a callback exists. The cast means the clone must
        // be a UserProfileImpl, because getData is read from that type.
        if(clone.isValid()) {
            engine.uploadUser(((UserProfileImpl) clone).getData(),
                    callback == null ? null : new UserProfileCallback(callback));
        } else if(callback != null) HandlerOps.postToMain(() -> {
            callback.onFailure(new ServiceFailure(ServiceResult.OPERATION_NOT_ALLOWED, "The User Profile is not valid."));
        });
    }

    @Override
    public void uploadUserAddress(UserAddressClone clone) {
        uploadUserAddress(clone, null);
    }

    @Override
    public void uploadUserAddress(UserAddressClone addressClone, LifecycleServiceCallback<UserAddress> callback) {
        // The clone must be a UserAddressImpl, because of the cast. The engine replies with a
        // whole profile wrapper, and UserAddressCallback extracts the address from it.
        engine.uploadAddress(((UserAddressImpl)addressClone).getServerUserAddress(),
                callback == null? null: new UserAddressCallback(callback));
    }

    private static class UserProfileCallback extends LifecycleServiceCallback<ObservableWrapper<ServerUserProfile>> implements LifecycleObserver{
        LifecycleServiceCallback<UserProfile> callback;

        UserProfileCallback(LifecycleServiceCallback<UserProfile> callback) {
            // Registering as an observer of the caller's callback is what lets onClientGone run
            // when that client's lifecycle ends.
            if(callback != null) callback.addObserver(this);
            this.callback = callback;
        }

        @Override
        public void onSuccess(ObservableWrapper<ServerUserProfile> data) {
            if(callback != null)
                callback.onSuccess(new UserProfileImpl(data));
        }
        @Override
        public void onFailure(ServiceFailure failure) {
            if(callback != null) callback.onFailure(failure);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onClientGone(){
            // Removing the observer and then clearing the field means that any engine reply
            // arriving after ON_DESTROY reaches neither onSuccess nor onFailure of the caller.
            if(callback != null) callback.removeObserver(this);
            callback = null;
        }
    }

    private static class UserAddressCallback extends LifecycleServiceCallback<ObservableWrapper<ServerUserProfile>> implements LifecycleObserver{
        LifecycleServiceCallback<UserAddress> callback;
        UserAddressCallback(LifecycleServiceCallback<UserAddress> callback) {
            // No null check here, because uploadUserAddress constructs this adapter only when the
            // caller passed a callback.
            callback.addObserver(this);
            this.callback = callback;
        }

        @Override
        public void onSuccess(ObservableWrapper<ServerUserProfile> data) {
            // The address is read from a UserProfileImpl built over the returned profile wrapper.
            if(callback != null)
                callback.onSuccess(new UserProfileImpl(data).getAddress());
        }
        @Override
        public void onFailure(ServiceFailure failure) {
            if(callback != null) callback.onFailure(failure);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onClientGone(){
            if(callback != null) callback.removeObserver(this);
            callback = null;
        }
    }

    @Override
    public UserProfile getUserProfile() {
        // There is no network call; the wrapper reflects the engine's current cached profile,
        // which may not be valid if nothing has been downloaded yet.
        ObservableWrapper<ServerUserProfile> userProfile = engine.getUserProfileWrapper();
        return new UserProfileImpl(userProfile);
    }

    @Override
    public void getUserProfile(@NonNull LifecycleServiceCallback<UserProfile> callback) {
        ObservableWrapper<ServerUserProfile> userProfile = engine.getUserProfileWrapper();
        UserProfile profile = new UserProfileImpl(userProfile);
        // A valid cached profile is delivered on the main thread as onRequest, then onResponse,
        // then onSuccess, the same sequence a real request produces. Otherwise the method falls
        // through to a download that reports the fresh profile.
        if(profile.isValid()) {
            HandlerOps.invokeOnMainThread(() -> {
                callback.onRequest();
                callback.onResponse();
                callback.onSuccess(profile);
            });
            return;
        }
        downloadUserProfile(callback);
    }

    @Override
    public UserWallet getUserWallet() {
        UserWallet wallet = Sdk.conf().getProperty(UserWallet.class);
        // A wallet published by UserWalletImpl.save is preferred; otherwise one is rebuilt from
        // the persisted ServerUserBalances property alone.
        return wallet != null ? wallet : new UserWalletImpl(new ServerWallet(Sdk.conf().getProperty(ServerUserBalances.class)));
    }

    @Override
    public void downloadUserWallet(@Nullable LifecycleServiceCallback<UserWallet> callback,
                                   boolean mustIncludeTransactions, Boolean disableTransactionGrouping, Integer minimumTransactionId) {
        // A null transaction type id is passed here, so the engine is not asked to filter by type.
        engine.downloadUserWallet(callback, mustIncludeTransactions, disableTransactionGrouping, null, minimumTransactionId);
    }

    @Override
    public void downloadUserTransactions(@Nullable LifecycleServiceCallback<UserWallet> callback, TransactionType type, Integer minimumTransactionId) {
        // This query always includes transactions and disables grouping; the type is sent as its
        // id, and a null type means no filter.
        engine.downloadUserWallet(callback, true, true, type == null? null: type.getId(), minimumTransactionId);
    }

    @Override
    public Provinces getProvinces() {
        // Built from the cached ServerProvinces property, without any network call.
        return new ProvincesImpl(Sdk.conf().getProperty(ServerProvinces.class));
    }

    @Override
    public void downloadProvinces(@Nullable LifecycleServiceCallback<Provinces> callback) {
        engine.downLoadProvinces(null, new ProvincesCallback(callback));
    }

    static class InterestsCallback extends ServiceCallback<ServerInterests> implements LifecycleObserver{
        LifecycleServiceCallback<Interests> callback;

        InterestsCallback(LifecycleServiceCallback<Interests> callback) {
            this.callback = callback;
            if(callback != null) callback.addObserver(this);
        }

        @Override
        public void onSuccess(ServerInterests data) {
            if(callback != null) callback.onSuccess(new InterestsImpl(data));
        }

        @Override
        public void onFailure(ServiceFailure failure) {
            if(callback != null) callback.onFailure(failure);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onClientGone(){
            callback = null;
        }
    }

    @Override
    public Interests getInterests() {
        return new InterestsImpl(Sdk.conf().getProperty(ServerInterests.class));
    }

    @Override
    public void downloadInterests(LifecycleServiceCallback<Interests> callback) {
        engine.downloadInterests(new InterestsCallback(callback));
    }

    @Override
    public void downloadOnboardingTasks(LifecycleServiceCallback<List<OnboardingTask>> callback) {
        // Without a GLOBAL_USER_KEY no request is made, and the callback still receives onSuccess
        // on the main thread, with an OnboardingTasksImpl built from null data.
        if(Sdk.conf().getProperty(SdkProperties.GLOBAL_USER_KEY) != null)
            engine.downloadOnboardingTasks(new OnboardingTasksCallback(callback));
        else HandlerOps.invokeOnMainThread(() -> new OnboardingTasksCallback(callback).onSuccess(null));
    }

    @Override
    public void executeOnboardingTask(AppCompatActivity activity, LifecycleServiceCallback<Boolean> callback, @NonNull OnboardingTask task) throws SdkServiceNotAvailableException {
        // This check is outside the try block, so a task without a handler is not reported through
        // reportOnboardingTaskException.
        if(task.getHandler() == null)
            throw new SdkServiceNotAvailableException("Task "+ task.getTask() + " cannot be executed by this method.");

        try {
            // OEM_TASK reads args 0 to 2 for the dialog, arg 3 as a property key name and arg 4 as
            // a flag, while SYSTEM_TASK reads arg 0, arg 1 as the key and arg 2 as the flag. A
            // null flag argument stays null, "TRUE" in any case gives true, and any other text
            // gives false.
            switch (task.getHandler()) {
                case OEM_TASK:
                    Sdk.service().showSystemDialog(activity, task.getArg(0), task.getArg(1),
                            task.getArg(2),
                            callback == null ? null : new ServiceCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    callback.onSuccess(data);
                                }
                            },
                            SdkProperties.getPropertyKey(task.getArg(3)),
                            task.getArg(4) == null ? null : task.getArg(4).equalsIgnoreCase("true"));
                    break;
                case SYSTEM_TASK:
                    Sdk.service().showSystemDialog(activity, task.getArg(0),
                            callback == null ? null : new ServiceCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean data) {
                                    callback.onSuccess(data);
                                }
                            },
                            SdkProperties.getPropertyKey(task.getArg(1)),
                            task.getArg(2) == null ? null : task.getArg(2).equalsIgnoreCase("true"));
                    break;
                // The throw is inside the try block, so an unhandled handler type is reported to
                // the engine and then rethrown.
                default: throw new SdkServiceNotAvailableException("Task type " + task.getHandler() + "Not implemented");
            }
        } catch (SdkServiceNotAvailableException e) {
            // The message of the last suppressed exception is preferred. For example, one
            // suppressed exception means its message is reported, and none means the exception's
            // own message is used.
            String exceptionMsg = e.getSuppressed().length == 0 ? e.getMessage()
                    : e.getSuppressed()[e.getSuppressed().length - 1].getMessage();

            engine.reportOnboardingTaskException(null, task, exceptionMsg);
            // The exception is rethrown after reporting, so the caller still sees the failure.
            throw e;
        }
    }

    @Override
    public void sendLockResetEmail(LockType lockType, String code, byte[] image, Long validUntil, LifecycleServiceCallback<String> callback) {
        try {
            // ResetLock is constructed inside the try block, so any exception from building it or
            // from starting the send becomes an OPERATION_FAILED failure on the main thread.
            ResetLock resetLock = new ResetLock(lockType, code, image, validUntil);
            // Without a USER_UUID no request is made, and the caller gets a NOT_REGISTERED failure
            // on the main thread.
            if (Sdk.conf().getProperty(SdkProperties.USER_UUID) == null){
                HandlerOps.invokeOnMainThread(() -> {
                    new LockResetEmailCallback(callback).onFailure(new ServiceFailure(ServiceResult.NOT_REGISTERED));
                });
            }
            else
                engine.sendLockResetEmail(resetLock,
                        Sdk.conf().getProperty(SdkProperties.USER_UUID),
                        new LockResetEmailCallback(callback));
        } catch (Exception e) {
            HandlerOps.invokeOnMainThread(() -> {
                new LockResetEmailCallback(callback).onFailure(new ServiceFailure(ServiceResult.OPERATION_FAILED));
            });
        }
    }

    public static class LockResetEmailCallback extends ServiceCallback<ResetLock> implements LifecycleObserver {

        LifecycleServiceCallback<String> callback;

        public LockResetEmailCallback(LifecycleServiceCallback<String> callback) {
            this.callback = callback;
            if(callback != null) callback.addObserver(this);
        }
        @Override
        public void onSuccess(ResetLock data) {
            // Only the email field of the returned ResetLock is handed to the caller.
            if(callback != null) callback.onSuccess(data.email);
        }

        @Override
        public void onFailure(ServiceFailure failure) {
            if(callback != null) callback.onFailure(failure);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onClientGone(){
            callback = null;
        }
    }

    static class OnboardingTasksCallback extends ServiceCallback<List<ServerOnboardingTask>> implements LifecycleObserver{
         LifecycleServiceCallback<List<OnboardingTask>> callback;

        public OnboardingTasksCallback(LifecycleServiceCallback<List<OnboardingTask>> callback) {
            this.callback = callback;
            if(callback != null) callback.addObserver(this);
        }

        @Override
        public void onSuccess(List<ServerOnboardingTask> data) {
            // The raw server task list is wrapped in OnboardingTasksImpl, and that wrapping also
            // happens for the null data sent when no user key exists.
            if(callback != null) callback.onSuccess(new OnboardingTasksImpl(data));
        }

        @Override
        public void onFailure(ServiceFailure failure) {
            if(callback != null) callback.onFailure(failure);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onClientGone(){
            callback = null;
        }
    }

    static class ProvincesCallback extends ServiceCallback<ServerProvinces> implements LifecycleObserver{
        LifecycleServiceCallback<Provinces> callback;

        ProvincesCallback(LifecycleServiceCallback<Provinces> callback) {
            this.callback = callback;
            if(callback != null) callback.addObserver(this);
        }

        @Override
        public void onSuccess(ServerProvinces data) {
            if(callback != null) callback.onSuccess(new ProvincesImpl(data));
        }

        @Override
        public void onFailure(ServiceFailure failure) {
            if(callback != null) callback.onFailure(failure);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        void onClientGone(){
            callback = null;
        }
    }
}
