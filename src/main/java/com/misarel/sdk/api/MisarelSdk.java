/*
 * Declares the public face of the SDK. Static entry points attach it to an Application through
 * SdkBootstrap and then read the attached service, environment and configuration from Sdk's static
 * holders. Instance methods cover push messages, permission dialogs, registration and service
 * lookup. attach must run before get and before anything that goes through Sdk.service, which
 * throws until a service is held; env and conf do no such check. Several default methods return
 * fixed values or throw unless an implementation overrides them.
 */
package com.misarel.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.misarel.sdk.androidlib.env.AppInfo;
import com.misarel.sdk.androidlib.env.LibInfo;
import com.misarel.sdk.androidlib.env.SdkEnvironment;
import com.misarel.sdk.androidlib.rest.UtmTags;
import com.misarel.sdk.javalib.api.SdkPrivateService;
import com.misarel.sdk.javalib.api.SdkProtectedService;
import com.misarel.sdk.javalib.api.SdkPublicService;
import com.misarel.sdk.javalib.callbacks.ServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.sdk.javalib.configuration.PropertyKey;
import com.misarel.sdk.javalib.configuration.SdkConfiguration;
import com.misarel.sdk.javalib.configuration.SdkModuleConfiguration;
import com.misarel.sdk.javalib.exceptions.SdkException;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;
import com.misarel.sdk.javalib.exceptions.SdkServiceNotAvailableException;
import com.misarel.sdk.javalib.init.SdkAllowAccessBeforeInit;
import com.misarel.sdk.javalib.init.SdkService;

import io.privonor.sdk.Privonor;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

@SdkService
@SdkAllowAccessBeforeInit
public interface MisarelSdk extends SdkPublicService {

    /**
     * Goes through Sdk.service, so before attach it throws the same SdkRuntimeException as get().
     */
    static LibInfo getLibInfo() {
        return Sdk.service(SdkBundle.class).getLibInfo();
    }

    static AppInfo getAppInfo() {
        return Sdk.env().getAppInfo();
    }

    /**
     * This form passes a null install id to the bootstrap.
     */
    static MisarelSdk attach(final Application app) {
        return SdkBootstrap.execute(app, null);
    }

    static MisarelSdk attach(final Application app, final String installId) {
        return SdkBootstrap.execute(app, installId);
    }

    static MisarelSdk get() {
        return Sdk.service();
    }

    static <Service extends SdkPublicService> Service get(final Class<Service> serviceClass) {
        return Sdk.service(serviceClass);
    }

    static SdkEnvironment env() {
        return Sdk.env();
    }

    static SdkConfiguration conf() {
        return Sdk.conf();
    }

    /**
     * On API 28 and later, any process whose name has a ":" suffix counts as unsupported, for
     * example "app:remote". Earlier versions lack Application.getProcessName, so the check is left
     * to Privonor.
     */
    static boolean isUnsupportedProcess(Application app) {
        // substringAfterLast returns an empty string when there is no ':', so "app" counts as
        // supported, while "app:remote" yields "remote" and does not.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? StringUtils.substringAfterLast(Application.getProcessName(), ":").length() > 0
                : Privonor.isPrivonorProcess();
    }

    @Deprecated
    static boolean busy(final Application app) {
        // Gives the same answer as isUnsupportedProcess.
        return isUnsupportedProcess(app);
    }

    static void createProcessWebViewDataDir() {
        // The flag is set before the API check, so a repeat call returns at once, even below P
        // where nothing else happens.
        if (!State.hasInitializedProcessWebViewDataDir) {
            State.hasInitializedProcessWebViewDataDir = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Each process gets its own WebView data directory suffix, for example "remote"
                // for "app:remote"; a name without ':' gives an empty suffix.
                WebView.setDataDirectorySuffix(StringUtils.substringAfterLast(Application.getProcessName(), ":"));
            }
        }
    }

    /**
     * Interface fields are implicitly static and final, so the mutable one-shot flag lives in this
     * nested class.
     */
    class State {
        private static boolean hasInitializedProcessWebViewDataDir = false;
    }

    void initialize(SdkConfiguration sdkConfiguration);

    @Nullable
    UtmTags getUtmTags();

    AppInfo getRegisteredApp();

    AppInfo getPreviousApp();

    Class<? extends Activity> getTestActivityClass();

    void setDeepLinkData(Bundle data);

    boolean getCallStatePermission();

    Boolean processFcmMessage(RemoteMessage fcmMessage);

    void setFcmTargetField(String targetField);

    /**
     * Passes fire as false and no callback.
     */
    default void registerFcmToken(String token) {
        registerFcmToken(token, false, null);
    }

    void registerFcmToken(String senderId, boolean fire, ServiceCallback<ServiceResult> callback);

    Boolean isPowerWhitelisted();

    boolean hasOemPowerWhitelistDialog(Context context);

    default boolean showOemPowerWhitelistDialog(AppCompatActivity activity) throws SdkServiceNotAvailableException {
        return showOemPowerWhitelistDialog(activity, null);
    }

    boolean showOemPowerWhitelistDialog(AppCompatActivity activity, @Nullable ServiceCallback<Boolean> callback) throws SdkServiceNotAvailableException;

    boolean showPowerWhitelistDialog(AppCompatActivity activity, ServiceCallback<Boolean> callback) throws SdkServiceNotAvailableException;

    boolean hasUserCredentials();

    String getDefaultPhoneNumberPrefix();

    Boolean hasOverlayPermission();

    boolean showOverlayPermissionDialog(AppCompatActivity activity, @Nullable ServiceCallback<Boolean> callback) throws SdkServiceNotAvailableException;

    void showSystemDialog(AppCompatActivity activity, String message, @Nullable ServiceCallback<Boolean> callback, PropertyKey<Boolean> propertyKey, Boolean value) throws SdkServiceNotAvailableException;

    void showSystemDialog(AppCompatActivity activity, String title, String message, String dismissText, @Nullable ServiceCallback<Boolean> callback, PropertyKey<Boolean> propertyKey, Boolean value) throws SdkServiceNotAvailableException;

    void enableNotifications(boolean enable);

    void addFcmMessageHandler(String key, Function<RemoteMessage, Boolean> handler);

    void removeFcmMessageHandler(String key);

    SdkConfiguration newConfiguration();

    /**
     * A null array yields the bare configuration; modules are added in argument order.
     */
    default SdkConfiguration newConfiguration(SdkModuleConfiguration... configurations) {
        final SdkConfiguration conf = newConfiguration();
        if (configurations != null) {
            for (final SdkModuleConfiguration c : configurations) {
                conf.add(c);
            }
        }
        return conf;
    }

    /**
     * By default this reports initialized and registered but not attached, for any partner key
     * including null.
     */
    default boolean isInitialized() {
        return true;
    }

    default boolean isAttached() {
        return false;
    }

    default boolean isRegistered() {
        return isRegistered(null);
    }

    default boolean isRegistered(String partnerKey) {
        return true;
    }

    default void registerSdk(String partnerKey, String sdkKey, ServiceCallback<SdkRegistration> callback) {
        registerSdk(partnerKey, sdkKey, callback, false);
    }

    default void registerSdk(String partnerKey, String sdkKey) {
        registerSdk(partnerKey, sdkKey, null, false);
    }

    /**
     * The default body is empty, so the callback is never called unless an implementation
     * overrides this.
     */
    default void registerSdk(String partnerKey, String sdkKey, ServiceCallback<SdkRegistration> callback, boolean force) {
    }

    /**
     * All three service lookups throw SdkRuntimeException unless an implementation overrides them.
     */
    default <Service extends SdkPublicService> Service getService(Class<Service> interfaceClazz) {
        throw new SdkRuntimeException("Method not implemented in this SDK");
    }

    default <Service extends SdkProtectedService> Service getProtectedService(Class<Service> interfaceClazz) throws SdkException {
        throw new SdkRuntimeException("Method not implemented in this SDK");
    }

    default <Service extends SdkPrivateService> Service getPrivateService(Class<Service> interfaceClazz) {
        throw new SdkRuntimeException("Method not implemented in this SDK");
    }

    default <TSdkModuleConfig extends SdkModuleConfiguration & SdkPublicService> TSdkModuleConfig newModuleConfiguration(Class<TSdkModuleConfig> tSdkModuleConfigClass) {
        try {
            // MisarelSdk.this is the implementing instance. Any failure from getService, including
            // the default throw, is replaced by an exception naming the requested class.
            return MisarelSdk.this.getService(tSdkModuleConfigClass);
        } catch (Exception e) {
            throw new SdkRuntimeException("Cannot create " + tSdkModuleConfigClass.getSimpleName() + " - please inform Misarel support");
        }
    }
}
