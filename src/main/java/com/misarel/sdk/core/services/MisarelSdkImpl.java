/*
 * Routes the public SDK calls to a shared engine, static monitors and the platform settings
 * screens. Most registration and state questions go straight to the engine. registerSdk works
 * through an observer on the shared configuration that starts registration once and reports the
 * next result on the main thread. Service lookup goes through loadService, which checks
 * initialization, picks the first ServiceLoader provider and gives configurable services a view of
 * the engine's configuration data. On platform versions below M, the power and overlay helpers
 * report the permission as already held and complete any callback at once.
 */
package com.misarel.sdk.core.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.misarel.mx.android.HandlerOps;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.sdk.androidlib.env.AppInfo;
import com.misarel.sdk.androidlib.rest.UtmTags;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkBootstrap;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.SdkRegistration;
import com.misarel.sdk.api.events.SdkDebugEvents;
import com.misarel.sdk.core.InternalSdkDebugProperties;
import com.misarel.sdk.core.deepLink.SdkNotificationReceiver;
import com.misarel.sdk.core.engine.MisarelSdkEngine;
import com.misarel.sdk.core.engine.SdkRegistrationProcessor;
import com.misarel.sdk.core.monitors.AppsFlyerService;
import com.misarel.sdk.core.monitors.CallStateListener;
import com.misarel.sdk.core.monitors.PowerManagerActivities;
import com.misarel.sdk.core.monitors.PowerSaveWhitelistListener;
import com.misarel.sdk.core.monitors.SdkFirebaseMessagingService;
import com.misarel.sdk.core.monitors.SystemActivities;
import com.misarel.sdk.core.monitors.VersionUpdates;
import com.misarel.sdk.core.properties.SdkConfigurationData;
import com.misarel.sdk.core.server.ServerList;
import com.misarel.sdk.core.testutil.TestActivity;
import com.misarel.sdk.javalib.api.SdkPrivateService;
import com.misarel.sdk.javalib.api.SdkProtectedService;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.api.SdkServiceInterface;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.configuration.PropertyKey;
import com.misarel.sdk.javalib.configuration.SdkConfiguration;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.sdk.javalib.exceptions.SdkException;
import com.misarel.sdk.javalib.exceptions.SdkNotRegisteredException;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotAvailableException;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotReadyException;
import com.misarel.sdk.javalib.init.SdkAllowAccessBeforeInit;
import com.misarel.sdk.javalib.init.SdkConfigurable;
import com.misarel.sdk.javalib.init.SdkServiceProvider;

import java.util.function.Function;

import java.util.ServiceLoader;

@SdkServiceProvider
public class MisarelSdkImpl implements SdkBootstrap, MisarelSdk {

    /**
     * Set when the object is built, so isAttached can be true before bootstrap if the engine
     * already exists; bootstrap replaces it with the engine it returns.
     */
    MisarelSdkEngine engine = MisarelSdkEngine.get();


    @Override
    public MisarelSdk bootstrap(Application application, String misarelKey) {
        engine = MisarelSdkEngine.bootstrap( application, misarelKey );
        return this;
    }

    @Override
    public boolean isAttached() {
        return engine != null;
    }

    /**
     * Builds a configuration over fresh, empty data that is not linked to the engine, unlike
     * getConfiguration, which wraps the engine's shared data.
     */
    @Override
    public SdkConfiguration newConfiguration() {
        return new SdkConfigurationImpl(new ObservableWrapper<>(new SdkConfigurationData()) );
    }

    @Override
    public boolean isRegistered() {
        return engine.isRegistered();
    }

    @Override
    public void initialize(SdkConfiguration configuration) {
        engine.initialize(configuration);
    }

    @Override
    public void registerSdk(String apiKey, String vendorCode, ServiceCallback<SdkRegistration> callback, boolean overridePrevious) {
        SdkConfiguration configuration = Sdk.conf();
        // Handles at most two rounds: the first update starts registration if needed, and any
        // later update removes the observer and reports. For example, with overridePrevious true
        // and a stored registration that is already valid, the first update still starts a new
        // registration and the second update reports it.
        DataObserver observer = new DataObserver<SdkRegistration>() {
            boolean initiated = false;

            {
                // Runs when the anonymous object is built, so the observer can detach itself
                // through remove() without being handed the configuration.
                setRemover(() -> Sdk.conf().removeObserver( SdkRegistration.class, this ));
            }

            @Override
            public void update(SdkRegistration data) {
                // Only the first qualifying update starts registration; the initiated flag keeps
                // the repeated updates caused by that registration from starting it again.
                if (! initiated && (!data.isValid( apiKey, vendorCode ) || overridePrevious) ) {
                    initiated = true;
                    SdkRegistrationProcessor.initiateRegistration(apiKey, vendorCode);
                } else {
                    // Detaches before reporting so the callback runs once per call; if the first
                    // update is already valid and overridePrevious is false, success is reported
                    // without any registration request.
                    remove();
                    if (data.isValid( apiKey, vendorCode ))  {
                        HandlerOps.invokeOnMainThread( () -> callback.onSuccess( data ) );
                    } else {
                        HandlerOps.invokeOnMainThread( () -> callback.onFailure(data.getFailure()) );
                    }
                }
            }
        };
        configuration.addObserver( SdkRegistration.class, observer );

    }

    @Override
    public boolean isRegistered( String apiKey ) {
        return engine.isRegistered(apiKey);
    }

    @Override
    public boolean isInitialized() { return engine.isInitialized(); }

    @Override
    public <Service extends SdkPublicService> Service getService(Class<Service> service) {
        try {
            return loadService(service);
        } catch (Exception e) {
            String msg = "Cannot find service " + service.getSimpleName() + ": " + e.getMessage();
            // When the debug property is off, the cause is dropped and only its message survives
            // in the text.
            if (MisarelSdk.conf().getProperty(InternalSdkDebugProperties.NEST_SDK_EXCEPTIONS) ) {
                throw new SdkRuntimeException( msg, e );
            } else {
                throw new SdkRuntimeException(msg);
            }
        }
    }

    @Override
    public <Service extends SdkProtectedService> Service getProtectedService(Class<Service> service) throws SdkException {
        if (! this.isRegistered()) {
            throw new SdkNotRegisteredException( service.getSimpleName() + " is a protected interface but the SDK has not been registered." );
        }
        return loadService( service );
    }

    @Override
    public <Service extends SdkPrivateService> Service getPrivateService(Class<Service> service) {
        try {
            return loadService( service );
        } catch (SdkException e) {
            throw new SdkRuntimeException(e);
        }
    }

    @Override
    public Class<? extends Activity> getTestActivityClass() {
        return TestActivity.class;
    }



    /**
     * Synchronized, so parallel lookups run one at a time. Each call runs a new ServiceLoader
     * lookup rather than returning a cached instance.
     */
    private synchronized <Service extends SdkServiceInterface> Service loadService(Class<Service> service) throws SdkException {
        // The annotation is read from the requested interface, so only interfaces marked
        // SdkAllowAccessBeforeInit can be fetched before initialize completes.
        if ( ! isInitialized() && service.getAnnotation( SdkAllowAccessBeforeInit.class ) == null ) {
            throw new SdkServiceNotReadyException( "The SDK has not yet completed initialization." );
        }

        try {
            // Takes the first provider found; if there is none, next() throws, and the catch below
            // turns that into SdkServiceNotAvailableException.
            SdkServiceInterface service_impl = ServiceLoader.load( service ).iterator().next();
            // Configurable services get a new wrapper over the engine's shared data, so their
            // property reads and observers see the same values as the engine.
            if (service_impl instanceof SdkConfigurable) {
                ((SdkConfigurable) service_impl).configure(getConfiguration());
            }
            return (Service) service_impl;
        } catch (Exception e) {
            String msg = "Service " + service.getSimpleName() + " is not available: " + e.getMessage();
            if (MisarelSdk.conf().<Boolean> getProperty(InternalSdkDebugProperties.NEST_SDK_EXCEPTIONS) ) {
                throw new SdkServiceNotAvailableException( msg, e );
            } else {
                throw new SdkServiceNotAvailableException( msg );
            }
        }
    }

    /**
     * Each call creates a new wrapper. Properties and observers are shared through the engine
     * data, but an exception listener set on one returned instance is not seen by another.
     */
    public SdkConfiguration getConfiguration() {
        return new SdkConfigurationImpl(engine.getSdkConfigurationData());
    }



    @Override
    public Boolean isPowerWhitelisted() {
        // Battery optimization exemption exists only from M onward, so older versions are treated
        // as already whitelisted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            Context context = Sdk.env().getContext();
            PowerManager pwrm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pwrm.isIgnoringBatteryOptimizations( context.getPackageName() );
        }
    }

    @Override
    public void showSystemDialog(AppCompatActivity activity, String systemDialog, @Nullable ServiceCallback<Boolean> callback, PropertyKey<Boolean> onDismissedKey, Boolean onDismissedState) throws SdkServiceNotAvailableException {
        SystemActivities dialog = new SystemActivities( systemDialog );
        dialog.start( activity, callback, onDismissedKey, onDismissedState );
    }

    @Override
    public void showSystemDialog(AppCompatActivity activity, String systemPackage, String systemActivity, String action, @Nullable ServiceCallback<Boolean> callback, PropertyKey<Boolean> onDismissedKey, Boolean onDismissedState) throws SdkServiceNotAvailableException {
        SystemActivities dialog = new SystemActivities(systemPackage, systemActivity, action);
        dialog.start( activity, callback, onDismissedKey, onDismissedState );
    }

    /**
     * Show the system dialog to allow the app to be whitelisted from Doze or Battery Saving.
     *
     * @param activity current activity
     * @param callback optional callback
     * @return true if the action is supported, false otherwise (legacy state)
     */
    @Override
    public boolean showPowerWhitelistDialog(AppCompatActivity activity, @Nullable ServiceCallback<Boolean> callback) throws SdkServiceNotAvailableException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The true value passed here is paired with the POWER_SAVE_WHITELIST key for the
            // dismissed state, as in the other start calls.
            new SystemActivities( Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS ).start( activity, callback, SdkProperties.POWER_SAVE_WHITELIST, true );
            return true;
        } else {
            // On the older path the callback gets both invoke(true) and onSuccess(true), so it
            // sees the permission as granted even though no dialog was shown.
            if (callback != null) {
                callback.invoke( true );
                callback.onSuccess( true );
            }
            return false;
        }
    }

    /**
     * Determines if there is an OEM dialog for battery unrestricted configuration
     *
     * @param context current context
     * @return true if OEM has such a dialog, false otherwise
     */
    @Override
    public boolean hasOemPowerWhitelistDialog(Context context) {
        // Below M this is always false; otherwise it asks PowerManagerActivities whether a
        // callable screen entry exists on this device.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? new PowerManagerActivities().hasCallableEntry( context ) : false;
    }

    /**
     * Show the OEM dialog for unrestricted configuration.
     *
     * @param activity      current activity
     * @param callback      optional callback
     * @return true if an OEM dialog is provided, false otherwise (legacy state)
     * @throws SdkServiceNotAvailableException if the OEM dialog cannot be shown
     */
    @Override
    public boolean showOemPowerWhitelistDialog(AppCompatActivity activity, @Nullable ServiceCallback<Boolean> callback) throws SdkServiceNotAvailableException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // SHOWN is logged only after start returns without throwing.
                new PowerManagerActivities().start( activity, callback, SdkProperties.POWER_SAVE_WHITELIST, true );
                SdkDebugEvents.OEM_POWER_SAVE_WHITELIST.log( PowerSaveWhitelistListener.PowerSaveStatus.SHOWN.name() );
                return true;
            } catch (SdkServiceNotAvailableException e) {
                // Logs the cause's message when there is one, otherwise the exception's own
                // message, then rethrows so the caller still sees the failure.
                SdkDebugEvents.OEM_POWER_SAVE_WHITELIST.log( PowerSaveWhitelistListener.PowerSaveStatus.DENIED.name(), ApmTag.STATE.tag( e.getCause() == null ? e.getMessage() : e.getCause().getMessage() ) );
                throw e;
            }
        } else {
            if (callback != null) {
                callback.invoke( true );
                callback.onSuccess( true );
            }
            // LEGACY is logged for versions below M, where no OEM screen is tried.
            SdkDebugEvents.OEM_POWER_SAVE_WHITELIST.log( PowerSaveWhitelistListener.PowerSaveStatus.LEGACY.name() );
            return false;
        }
    }

    @Override
    public Boolean hasOverlayPermission() {
        // Below M the overlay permission is reported as held; from M on it is read from
        // Settings.canDrawOverlays for the SDK's context.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true : Settings.canDrawOverlays(Sdk.env().getContext());
    }

    @Override
    public boolean showOverlayPermissionDialog(AppCompatActivity activity, ServiceCallback<Boolean> callback) throws SdkServiceNotAvailableException {
        // Works like showPowerWhitelistDialog but records the outcome under OVERLAY_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		new SystemActivities( Settings.ACTION_MANAGE_OVERLAY_PERMISSION ).start( activity, callback, SdkProperties.OVERLAY_PERMISSION, true );
    		return true;
    	} else {
            if (callback != null) {
                callback.invoke( true );
                callback.onSuccess( true );
            }
    	    return false;
        }
    }

    @Override
    public String getDefaultPhoneNumberPrefix() {
        return ServerList.get().getCountryCode();
    }

    @Override
    public void registerFcmToken(String fcmToken, boolean force, ServiceCallback<ServiceResult> callback) {
        SdkFirebaseMessagingService.registerFcmToken( fcmToken, force, callback );
    }

    @Override
    public void setFcmTargetField(String field) {
        SdkFirebaseMessagingService.setTargetField( field );
    }

    @Override
    public void addFcmMessageHandler(String key, Function<RemoteMessage, Boolean> handler) {
        SdkFirebaseMessagingService.addMessageHandler( key, handler );
    }
    @Override
    public void removeFcmMessageHandler(String key) {
        SdkFirebaseMessagingService.removeMessageHandler( key );
    }

    @Override
    public boolean hasUserCredentials() {
        return ServerList.get().hasUserCredentials();
    }

    @Override
    public Boolean processFcmMessage(RemoteMessage message) {
        return SdkFirebaseMessagingService.processFcmMessage( message );
    }

    @Override
    public void setDeepLinkData(Bundle data) {
        // Stores the bundle as an ordinary configuration property, so anything observing FCM_DATA
        // is notified through the shared configuration.
        Sdk.conf().setProperty( SdkProperties.FCM_DATA, data );
    }

    @Override
    public boolean getCallStatePermission() {
        return CallStateListener.get().checkPermission();
    }

    @Override
    public AppInfo getRegisteredApp() {
        VersionUpdates versionUpdates = VersionUpdates.get();
        // Returns null when no VersionUpdates instance is available, instead of throwing.
        return versionUpdates != null ? versionUpdates.getApp( VersionUpdates.APP.REGISTERED ) : null;
    }

    @Override
    public AppInfo getPreviousApp() {
        VersionUpdates versionUpdates = VersionUpdates.get();
        return versionUpdates != null ? versionUpdates.getApp( VersionUpdates.APP.PREVIOUS ) : null;
    }

    @Override
    public void enableNotifications(boolean assumePermission) {
        // A receiver is created only when assumePermission is true; with false this method does
        // nothing.
        if (assumePermission) new SdkNotificationReceiver();
    }

    @Nullable
    @Override
    public UtmTags getUtmTags() {
        return AppsFlyerService.getUtmTags();
    }

}
