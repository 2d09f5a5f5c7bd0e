/*
 * Carries device, app and partner data as JSON for registration and verification calls. The
 * no-argument constructor fills the device and SDK fields from the Sdk configuration, environment
 * and private store. The other constructors call it first and then add either the user id, UTM
 * tags and consent, or a device id and verification code. Fields that no constructor or setter
 * assigns, such as userKey and verificationKey, get their values from JSON. setVerificationCode
 * then decrypts the code with that key.
 */
package com.misarel.user.core.engine;

import android.os.Build;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.encryption.AESUtil;
import com.misarel.sdk.androidlib.env.AppInfo;
import com.misarel.sdk.androidlib.env.LibInfo;
import com.misarel.sdk.androidlib.rest.UtmTags;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.SdkProperties;
import com.misarel.sdk.api.SdkRegistration;
import com.misarel.user.api.UserRegistrationRequest;

/**
 * Device and registration data exchanged with the server.
 */
public class RegistrationInfo implements RestObject {

  public static final String API_VERSION = "5.0";

  @JsonProperty
  private String partnerKey;
  @JsonProperty
  private String partnerDept;
  @JsonProperty
  private String serverKey;
  @JsonProperty
  private Integer registrationId;
  @JsonProperty
  @Loggable
  private Integer userKey;
  @JsonProperty
  private String deviceCode;
  @JsonProperty
  @Loggable
  private Integer deviceId;
  @JsonProperty
  private String simHash;
  @JsonProperty
  @Loggable
  private String oemId;
  @JsonProperty
  private String brand;
  @JsonProperty
  private String model;
  @JsonProperty
  private String installId;
  @JsonProperty
  private String verificationKey;
  @JsonProperty
  private String verificationCode;

  @JsonProperty
  private String exception;

  @JsonProperty
  private String message;

  @JsonProperty
  private AppInfo appInfo;
  @JsonProperty
  private LibInfo libInfo;
  @JsonProperty
  private UtmTags utmTags;
  @JsonProperty
  private Integer consent;
  @JsonProperty
  private Integer referralId;

  public String getVerificationCode() {
    return verificationCode;
  }

  public String getVerificationKey() {
    return verificationKey;
  }

  public Integer getDeviceId() {
    return deviceId;
  }

  public Integer getUserKey() {
    return userKey;
  }

  public String getDeviceCode() {
    return deviceCode;
  }

  public String getOemId() {
    return oemId;
  }

  public String getPartnerDept() {
    return partnerDept;
  }

  public RegistrationInfo() {
    final SdkRegistration sdkRegistration = Sdk.conf().getProperty(SdkRegistration.class);
    partnerKey = sdkRegistration.getPartnerKey();
    registrationId = sdkRegistration.getRegistrationId();
    deviceCode = Sdk.env().getAndroidId();
    // simHash is filled from the unique server key, not from SIM data.
    simHash = Sdk.priv().getUniqueServerKey();
    brand = Build.BRAND;
    model = Build.MODEL;
    appInfo = Sdk.env().getAppInfo();
    libInfo = Sdk.env().getLibInfo();
    serverKey = Sdk.conf().getProperty(SdkProperties.SERVER_KEY);
    // A failure reading the install id is swallowed. installId stays null and construction still
    // succeeds.
    try {
      installId = Sdk.priv().getInstallId();
    } catch (Exception e) {
    }
  }

  /**
   * Creates an instance using oemid with UTM tags.
   */
  public RegistrationInfo(String oemid, UtmTags utmTags, Integer consent) {
    this();
    this.oemId = oemid;
    this.utmTags = utmTags;
    this.consent = consent;
  }

  /**
   * Creates an instance using the given User Registration Request.
   */
  public RegistrationInfo(UserRegistrationRequest userRegistrationRequest) {
    this();
    // getUserId is dereferenced with toString, so the request must carry a user id or this
    // constructor throws.
    oemId = userRegistrationRequest.getUserId().toString();
    utmTags = userRegistrationRequest.getUtmTags();
    // Any exception while reading consent is caught and leaves consent null, including a null
    // getUserConsent.
    try {
      consent = userRegistrationRequest.getUserConsent().getValue();
    } catch (Exception e) {
    }
  }

  /**
   * Adds a device id and a verification code on top of the device data the no-argument constructor
   * gathers.
   */
  public RegistrationInfo(Integer deviceId, String verificationCode) {
    this();
    this.deviceId = deviceId;
    this.verificationCode = verificationCode;
  }

  /**
   * Decrypts the stored verification code if a verification key is set.
   */
  public void setVerificationCode() throws Exception {
    // Passing null makes the overload reuse the current verificationCode as its input.
    setVerificationCode(null);
  }

  /**
   * Sets the verification code, decrypting it with the verification key if one is set.
   */
  public void setVerificationCode(String code) throws Exception {
    // A null argument falls back to the code already held, for example the encrypted value that
    // JSON put into verificationCode.
    code = code == null ? this.verificationCode : code;
    if (this.verificationKey != null) {
      // Decryption happens once: clearing the key afterwards makes a second call store the code
      // unchanged rather than decrypt it again. If decrypt throws, both fields keep their old
      // values.
      this.verificationCode = AESUtil.decrypt(this.verificationKey, code, AESUtil.getDefaultAlgorithm());
      this.verificationKey = null;
    } else {
      this.verificationCode = code;
    }
  }
}
