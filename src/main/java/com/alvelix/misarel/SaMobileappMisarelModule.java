/*
 * Exposes a SaMobileappMisarel module to React Native whose methods check their arguments, check
 * that an SDK client exists, and then hand the call and its promise on to MisarelSdkClient, which
 * settles the promise. The client is built in the constructor unless MisarelSdk.busy reports true
 * for the application; in that case every call rejects through clientMissing. Each call catches
 * only java.lang.Error thrown while it forwards.
 */
package com.alvelix.misarel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.misarel.mx.android.HandlerOps;
import com.misarel.sdk.api.MisarelSdk;

@ReactModule(name = SaMobileappMisarelModule.NAME)
public class SaMobileappMisarelModule extends ReactContextBaseJavaModule {
  private static final boolean DELAYED_SDK_INIT = false;

  public static final String NAME = "SaMobileappMisarel";
  private final ReactApplicationContext reactContext;
  /**
   * Null when the constructor returned early; postClientCreationToMain can set it later from a
   * task posted through HandlerOps.postToMain.
   */
  private MisarelSdkClient misarelSdkClient;

  public SaMobileappMisarelModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    // When busy returns true the field stays null, so every bridge method rejects until a client
    // is created.
    if (MisarelSdk.busy((Application) reactContext.getApplicationContext())) {
      return;
    }
    this.misarelSdkClient = new MisarelSdkClient();
  }

  private void postClientCreationToMain() {
    HandlerOps.postToMain(
      () -> {
        this.misarelSdkClient = new MisarelSdkClient();
      }
    );
  }

  /**
   * Returns true after rejecting with a code and message, so the caller returns at once and the
   * promise is settled only once.
   */
  private boolean clientMissing(Promise promise) {
    if (this.misarelSdkClient == null) {
      promise.reject("com.alvelix.misarel", "com.alvelix.misarel | SDK client is not available!");
      return true;
    }
    return false;
  }

  @ReactMethod
  public void init(String misarelPartnerKey, String misarelSdkKey, Promise promise) {
    // Argument checks run before the client check, partner key first, so an empty key is reported
    // even when no client exists.
    if (misarelPartnerKey.isEmpty()) {
      promise.reject("com.alvelix.misarel | misarelPartnerKey must not be empty!");
      return;
    }
    if (misarelSdkKey.isEmpty()) {
      promise.reject("com.alvelix.misarel | misarelSdkKey must not be empty!");
      return;
    }
    if (clientMissing(promise)) return;
    // Only Error subclasses are caught; an exception thrown by the client passes out of this
    // method to the bridge.
    try {
      this.misarelSdkClient.init(reactContext, misarelPartnerKey, misarelSdkKey, promise);
    } catch (Error e) {
      promise.resolve(e.toString());
    }
  }

  @ReactMethod
  public void registerUser(String userID, Promise promise) {
    // Only registerUser and init check their strings; the other methods pass their arguments to
    // the client as received.
    if (userID.isEmpty()) {
      promise.reject("com.alvelix.misarel | userID must not be empty!");
      return;
    }
    if (clientMissing(promise)) return;
    try {
      this.misarelSdkClient.registerUser(userID, promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @ReactMethod
  public void getUser(Promise promise) {
    if (clientMissing(promise)) return;
    try {
      this.misarelSdkClient.getUser(promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @ReactMethod
  public void registerFcmKey(String fcmToken, Promise promise) {
    if (clientMissing(promise)) return;
    try {
      this.misarelSdkClient.registerFcmKey(fcmToken, promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @ReactMethod
  public void updateUserProfile(String username, String birthDate, Integer gender, String email, Promise promise) {
    if (clientMissing(promise)) return;
    try {
      this.misarelSdkClient.updateUserProfile(username, birthDate, gender, email, promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @ReactMethod
  public void checkAdConsent(Promise promise) {
    if (clientMissing(promise)) return;
    try {
      this.misarelSdkClient.checkAdConsent(reactContext, promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @ReactMethod
  public void getOffers(Promise promise) {
    if (clientMissing(promise)) return;
    try {
      // getCurrentActivity() returns null when no activity is attached, and that value goes to the
      // client as is.
      this.misarelSdkClient.getOffers(getCurrentActivity(), promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @ReactMethod
  public void openOfferWallContent(Promise promise) {
    if (clientMissing(promise)) return;
    try {
      this.misarelSdkClient.openOfferWallContent(getCurrentActivity(), promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @ReactMethod
  public void openRewardedVideo(Promise promise) {
    if (clientMissing(promise)) return;
    try {
      this.misarelSdkClient.openRewardedVideo(getCurrentActivity(), promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @ReactMethod
  public void getOfferVideo(Promise promise) {
    if (clientMissing(promise)) return;
    try {
      this.misarelSdkClient.getOfferVideo(getCurrentActivity(), promise);
    } catch (Error e) {
      promise.reject("com.alvelix.misarel", e.toString());
    }
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }
}
