/*
 * Bridges a network-measurement SDK client to React Native JavaScript through promise methods and
 * device events. startSDK picks permissions by API level and passes them to requestPermission.
 * That method either connects at once via connectSdk or parks the promise in static maps until the
 * hosting activity forwards the system result to the static onRequestPermissionsResult. The
 * client, the React context and the pending maps are static, so every module instance shares them.
 * Most methods check that the client is connected, fetch a manager by numeric key and resolve a
 * result map rather than rejecting. Survey calls share fields and must run startSurvey,
 * sendAnswerAndNext, then sendTicket.
 */
package com.obdalia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.v3d.android.library.ticket.configuration.Answer;
import com.v3d.android.library.ticket.configuration.Question;
import com.v3d.android.library.ticket.configuration.Questionnaire;
import com.v3d.android.library.ticket.database.model.DatabaseAnswer;
import com.v3d.android.library.ticket.database.model.DatabaseMessage;
import com.v3d.android.library.ticket.database.model.DatabaseTicket;
import com.v3d.android.library.ticket.model.Position;
import com.v3d.android.library.ticket.model.QuestionAnswer;
import com.v3d.android.library.ticket.model.Ticket;
import com.v3d.equalcore.external.EQAnonymousFilter;
import com.v3d.equalcore.external.EQCouponListener;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.bootstrap.EQConnectionCallbacks;
import com.v3d.equalcore.external.bootstrap.EQualOneApiClient;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.EQAgentInformationManager;
import com.v3d.equalcore.external.manager.EQOnClickManager;
import com.v3d.equalcore.external.manager.EQPermissionsManager;
import com.v3d.equalcore.external.manager.EQTicketManager;
import com.v3d.equalcore.external.manager.EQUserPreferencesManager;
import com.v3d.equalcore.external.manager.agentinformation.EQConfigurationListener;
import com.v3d.equalcore.external.manager.onclick.EQOnClickScenario;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickInfoStep;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickScoringStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickShooterStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickStepDetail;
import com.v3d.equalcore.external.manager.onclick.stepdetails.EQOnClickThroughputStepDetailTechnology;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickCoverageStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickPauseStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickScoringStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickShooterStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickStepListener;
import com.v3d.equalcore.external.manager.onclick.steplisteners.EQOnClickThroughputStepListener;
import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.common.EQLocation;
import com.v3d.equalcore.external.manager.result.data.common.EQSim;
import com.v3d.equalcore.external.manager.result.data.full.EQLiveData;
import com.v3d.equalcore.external.manager.result.enums.EQDataStatus;
import com.v3d.equalcore.external.manager.result.enums.EQLiveDataEnum;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkDetailedGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.ticket.EQTicketLocation;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerCompletionCallback;
import com.v3d.equalcore.external.manager.ticket.listener.EQTicketManagerUpdateCallback;
import com.v3d.equalcore.internal.kpi.base.EQHttpKpi;
import com.v3d.equalcore.internal.kpi.base.EQVideoKpi;
import com.v3d.equalcore.internal.kpi.base.EQWebKpi;
import com.v3d.equalcore.internal.kpi.base.ScoringKpi;
import com.v3d.equalcore.internal.kpi.base.ShooterKpi;

import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

public class RNNativeEqualOneLibraryModule extends ReactContextBaseJavaModule implements EQConnectionCallbacks {
  /**
   * These keys are exported through getConstants. JavaScript can then pass the platform's
   * Toast.LENGTH_SHORT or LENGTH_LONG value back as the duration argument of show without
   * hard-coding the numbers.
   */
  private static final String DURATION_SHORT_KEY = "SHORT";
  private static final String DURATION_LONG_KEY = "LONG";

  private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 0;
  /**
   * Default permission list for API levels below 28. It is public and static, and startSDK
   * reassigns it on API 28 and above. What it holds therefore depends on the device level and on
   * whether startSDK has already run; code reading it later sees the most recent replacement, not
   * necessarily this initializer.
   */
  public static String[] MANDATORY_PERMISSION = {
    Manifest.permission.WAKE_LOCK,
    Manifest.permission.INTERNET,
    Manifest.permission.RECEIVE_BOOT_COMPLETED,
    Manifest.permission.READ_PHONE_STATE,
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_WIFI_STATE,
    Manifest.permission.CHANGE_WIFI_STATE,
    Manifest.permission.ACCESS_NETWORK_STATE,
    Manifest.permission.CHANGE_NETWORK_STATE};

  /**
   * Request code that startSDK passes to requestPermission. The same code keys the pending promise
   * in requestPromises, so the system result forwarded to onRequestPermissionsResult must carry it
   * or the promise is never found and settled.
   */
  public static final int REQUEST_CODE_PERMISSION = 1020;
  private static final String ALL_GRANTED = "ALL_GRANTED";
  private static final String SOME_GRANTED = "SOME_GRANTED";
  /**
   * Error codes for the two rejections in the permission flow: no current activity in
   * requestPermission, and no granted permission at all in onRequestPermissionsResult. Every other
   * outcome in this class resolves a result map or string.
   */
  private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
  private static final String E_PERMISSION_DENIED = "E_PERMISSION_DENIED";
  /**
   * Pending permission promises keyed by request code. The map is static so the static
   * onRequestPermissionsResult can reach it. Putting a second promise under the same code before
   * the first result arrives replaces the first entry.
   */
  private static HashMap<Integer, Promise> requestPromises = new HashMap<>();
  /**
   * Grant state per request code. requestPermission pre-fills it with true for permissions already
   * held and false for those being asked. onRequestPermissionsResult overwrites the asked entries
   * and then counts the true values across the whole map.
   */
  private static HashMap<Integer, WritableNativeMap> requestResults = new HashMap<>();

  /**
   * Static SDK client shared by all calls and all module instances. connectSdk and
   * onRequestPermissionsResult each build a new client and assign it here, so a later start
   * replaces the earlier reference. Callers guard every use with a null check and isConnected.
   */
  protected static EQualOneApiClient mCoreClient;
  private boolean mIsConnected = false;
  private static Application pApplication;
  /**
   * Static copy of the bridge context, set by the constructor. Static helpers such as
   * onRequestPermissionsResult and the event listeners use it to check permissions and emit
   * events, so they work with the context of the most recently constructed module.
   */
  private static ReactApplicationContext reactContext;



  /**
   * Keeps the context both in the base class and in the static field, overwriting any context
   * stored by an earlier module instance.
   */
  RNNativeEqualOneLibraryModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  @Override
  public String getName() {
    // JavaScript finds this module in NativeModules under this name; renaming it breaks every
    // JavaScript caller.
    return "RNNativeEqualOneLibrary";
  }

  @Override
  public Map<String, Object> getConstants() {
    // SHORT and LONG appear as constants on the JavaScript module object and are read once when
    // the module loads.
    final Map<String, Object> constants = new HashMap<>();
    constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
    constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);

    return constants;
  }

  /**
   * Looks up the system WebView package and shows a toast with its version name and version code
   * for the given duration; the toast text is built from the package info alone. If the package is
   * not installed, the NameNotFoundException is caught and no toast appears.
   */
  @ReactMethod
  public void show(String message, int duration) {
    PackageManager pm = reactContext.getPackageManager();
    try {
      PackageInfo info = pm.getPackageInfo("com.google.android.webview", 0);
      Toast.makeText(getReactApplicationContext(), " version name: "+info.versionName+" version code: "+info.versionCode, duration).show();

    } catch (PackageManager.NameNotFoundException e) {
    }

  }

  /**
   * When connected and the agent manager is available, resolves with the SDK agent version string.
   * In the other cases it resolves with the text "Not Connected yet.", so the caller gets a plain
   * string either way and never a rejection.
   */
  @ReactMethod
  public void getAgentVersion(final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      // Key 100 yields the manager cast here to EQAgentInformationManager. The result can be null
      // even while connected, which the next check handles by resolving the not-connected text.
      EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (cAgentManager == null) {
        promise.resolve("Not Connected yet.");
      } else {
        String getAgentVersion = cAgentManager.getAgentVersion();
        promise.resolve(getAgentVersion);
      }
    }
    promise.resolve("Not Connected yet.");

  }

  /**
   * Resolves {connected: true|false} and never rejects, so JavaScript can poll it before calling
   * methods that need the client.
   */
  @ReactMethod
  public void isSdkConnected(final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      WritableMap map = new WritableNativeMap();
      map.putBoolean("connected", true);
      promise.resolve(map);
    } else {
      WritableMap map = new WritableNativeMap();
      map.putBoolean("connected", false);
      promise.resolve(map);
    }
  }

  /**
   * Translates the client's numeric status into a label. For example, status 3 gives "RUNNING" and
   * 5 gives "LIMITED_MODE"; a code outside 0 to 5 gives an empty string. When not connected, the
   * result has a connected key instead of status, so callers must check which key is present.
   */
  @ReactMethod
  public void checkSdkStatus(final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      WritableMap map = new WritableNativeMap();
      Integer status = mCoreClient.getStatus();
      String statusMessage = "";
      switch (status) {
        case 3:
          statusMessage = "RUNNING";
          break;
        case 0:
          statusMessage = "IDLE";
          break;

        case 5:
          statusMessage = "LIMITED_MODE";
          break;
        case 4:
          statusMessage = "SAFE_MODE";
          break;
        case 2:
          statusMessage = "DQA_ID_MISSING";
          break;
        case 1:
          statusMessage = "DQA_ID_OK";
          break;
        default:
          statusMessage = "";
          break;
      }
      // The label is the only entry in the connected result; the raw numeric status is not sent.
      map.putString("status", statusMessage);
      promise.resolve(map);
    } else {
      WritableMap map = new WritableNativeMap();
      map.putBoolean("connected", false);
      promise.resolve(map);
    }
  }


  /**
   * Turns SDK collection on or off, then asks the agent manager for a configuration refresh. The
   * promise resolves {success: true} right after the calls, without waiting for the refresh. The
   * refresh listener's callbacks are all empty, so a refresh error is not reported to JavaScript.
   */
  @ReactMethod
  public void enableSdk(boolean state, final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {

      mCoreClient.enable(state);

      EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (cAgentManager != null) {
        //Update Configuration of the agent for the Monitoring
        cAgentManager.updateConfiguration(new EQConfigurationListener() {
          @Override
          public void onError(@NonNull final EQError pError) {

          }

          @Override
          public void onUpdated(final long pConfigurationTimestamp) {


          }

          @Override
          public void onUptodate() {
          }
        });

      }

      WritableMap map = new WritableNativeMap();
      map.putBoolean("success", true);
      promise.resolve(map);

    } else {
      // The not-connected result carries success false plus a message, the same shape the
      // preference setters below use.
      WritableMap map = new WritableNativeMap();
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Resolves {enabled: bool} from the client when connected. When not connected, the map holds
   * connected false and no enabled key.
   */
  @ReactMethod
  public void isSdkEnabled(final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      WritableMap map = new WritableNativeMap();
      map.putBoolean("enabled", mCoreClient.isEnable());
      promise.resolve(map);

    } else {
      WritableMap map = new WritableNativeMap();
      map.putBoolean("connected", false);
      promise.resolve(map);
    }
  }

  /**
   * Returns the DQA id under a dqaId key. A null id and a missing manager both become the
   * four-letter string "null", so JavaScript sees a string, never a JSON null.
   */
  @ReactMethod
  public void getDqaId(final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQAgentInformationManager manager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (manager != null) {
        WritableMap map = new WritableNativeMap();
        // getDqaId is called twice, once for the null test and once for the stored value.
        map.putString("dqaId", manager.getDqaId() != null ? manager.getDqaId() : "null");
        promise.resolve(map);
      } else {
        WritableMap map = new WritableNativeMap();
        map.putString("dqaId", "null");
        promise.resolve(map);

      }
    } else {
      WritableMap map = new WritableNativeMap();
      map.putBoolean("connected", false);
      promise.resolve(map);
    }
  }


  /**
   * Entry point of the connection flow. It chooses the permission list for the running API level,
   * then lets requestPermission settle the promise: through connectSdk when everything is already
   * held, or later through onRequestPermissionsResult. It rejects only when no activity is in the
   * foreground.
   */
  @ReactMethod
  public void startSDK(final Promise promise) {

    getCurrentActivity();
    // On API 28 and above the list adds FOREGROUND_SERVICE, which the platform requires before an
    // app can start a foreground service at that level.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
      MANDATORY_PERMISSION  = new String[]{
        Manifest.permission.WAKE_LOCK,
        Manifest.permission.INTERNET,
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.FOREGROUND_SERVICE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.CHANGE_NETWORK_STATE
      };
    }
    // On API 29 and above, background location can only be requested once a foreground location
    // permission is held. This slot therefore asks for ACCESS_BACKGROUND_LOCATION only when coarse
    // or fine is already granted; otherwise it holds ACCESS_WIFI_STATE, keeping the array at
    // twelve entries. For example, a first run without location asks only for foreground location,
    // and a later startSDK after the grant adds the background request.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
      int successLocationCoarsePermission = ContextCompat.checkSelfPermission(RNNativeEqualOneLibraryModule.reactContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
      int successLocationFinePermission = ContextCompat.checkSelfPermission(RNNativeEqualOneLibraryModule.reactContext.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
      MANDATORY_PERMISSION = new String[]{
              Manifest.permission.WAKE_LOCK,
              Manifest.permission.INTERNET,
              Manifest.permission.RECEIVE_BOOT_COMPLETED,
              Manifest.permission.FOREGROUND_SERVICE,
              Manifest.permission.READ_PHONE_STATE,
              Manifest.permission.ACCESS_COARSE_LOCATION,
              Manifest.permission.ACCESS_FINE_LOCATION,
              successLocationCoarsePermission == PackageManager.PERMISSION_GRANTED || successLocationFinePermission == PackageManager.PERMISSION_GRANTED? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_WIFI_STATE,
              Manifest.permission.ACCESS_WIFI_STATE,
              Manifest.permission.CHANGE_WIFI_STATE,
              Manifest.permission.ACCESS_NETWORK_STATE,
              Manifest.permission.CHANGE_NETWORK_STATE};
    }
    // startSDK resolves nothing itself; requestPermission takes ownership of the promise from
    // here.
    requestPermission(MANDATORY_PERMISSION, REQUEST_CODE_PERMISSION, promise);
  }


  /**
   * Builds a fresh client whose callback settles the startSDK promise. On connection it tells the
   * permissions manager to re-read permissions, requests a configuration refresh and resolves
   * {isConnected: true}. On disconnection it resolves {isConnected: false, errorCode}. It is not a
   * bridge method, so JavaScript reaches it only through startSDK when every permission was
   * already granted.
   */
  public void connectSdk(final Promise promise) {
    try {
      // The callback reads mCoreClient rather than a local variable. build() assigns the field
      // before connect() runs, so inside onConnected it refers to this client unless another start
      // has replaced it in the meantime.
      mCoreClient = new EQualOneApiClient.Builder(getReactApplicationContext()).addCallback(new EQConnectionCallbacks() {
        @Override
        public void onConnected() {
          //Update permission
          EQPermissionsManager cPermissionsManager = (EQPermissionsManager) mCoreClient.
            getManager(1000);

          // Key 1000 yields the permissions manager. Notifying it after connecting lets the SDK
          // pick up grants obtained before the client existed.
          if (cPermissionsManager != null) {
            cPermissionsManager.onPermissionsChanged();
          }

          EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.
            getManager(100);

          // The refresh listener ignores every outcome; the promise below is resolved right after
          // the request is made, not when the refresh completes.
          if (cAgentManager != null) {
            //Update Configuration of the agent for the Monitoring
            cAgentManager.updateConfiguration(new EQConfigurationListener() {
              @Override
              public void onError(@NonNull final EQError pError) {

              }

              @Override
              public void onUpdated(final long pConfigurationTimestamp) {


              }

              @Override
              public void onUptodate() {
              }
            });
          }
          Log.d("isConnected:", "connected");

          WritableMap map = new WritableNativeMap();
          map.putBoolean("isConnected", true);
          promise.resolve(map);
        }

        @Override
        public void onDisconnected(final int pReason) {
          // The disconnect reason code is passed to JavaScript unchanged under errorCode.
          Log.d("INFO", "" +
            pReason);
          WritableMap map = new WritableNativeMap();
          map.putBoolean("isConnected", false);
          map.putInt("errorCode", pReason);
          promise.resolve(map);

        }
      }).build();

      // The promise is settled from the callback above, not from this method.
      mCoreClient.connect();

      // The same permissions notification is also sent right after connect(). The null check lets
      // this step pass when the manager is not available yet, and the callback repeats the
      // notification once connected.
      EQPermissionsManager cPermissionsManager = (EQPermissionsManager) mCoreClient.getManager(1000);


      if (cPermissionsManager != null) {
        cPermissionsManager.onPermissionsChanged();

      }

    } catch (Exception e) {
      Log.d("INFO", e.getMessage());
    }


  }

  /**
   * Collects agent settings into a map of strings and resolves it as one JSON string, so
   * JavaScript must parse it. List values are themselves JSON text inside that string and need a
   * second parse. When not connected, or when the manager is missing, it resolves a plain message
   * string instead of JSON.
   */
  @ReactMethod
  public void getAgent(final Promise promise) throws JSONException {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (cAgentManager == null) {
        promise.resolve("failed to retrieve agent info.");
      } else {
        // Every value is a string: numbers and booleans go through String.valueOf, and null
        // strings become the literal "null".
        Map<String, String> result = new HashMap<>();
        result.put("getSMSCGatewayNumber", cAgentManager.getSMSCGatewayNumber() != null ? cAgentManager.getSMSCGatewayNumber() : "null");
        result.put("getClusterStatus", cAgentManager.getClusterStatus() != null ? cAgentManager.getClusterStatus().name() : "null");
        result.put("getBatteryProtectionLevel", String.valueOf(cAgentManager.getBatteryProtectionLevel()));
        result.put("getConfigurationId", String.valueOf(cAgentManager.getConfigurationId()));
        result.put("getAbsoluteMaxSizeDefinedForSpooler", String.valueOf(cAgentManager.getAbsoluteMaxSizeDefinedForSpooler()));
        result.put("getBatteryProtectionDisableDelay", String.valueOf(cAgentManager.getBatteryProtectionDisableDelay()));
        result.put("getConfigurationTimestamp", String.valueOf(cAgentManager.getConfigurationTimestamp()));
        result.put("getMaxDurationDefinedForSpooler", String.valueOf(cAgentManager.getMaxDurationDefinedForSpooler()));
        result.put("getRelativeMaxSizeDefinedForSpooler", String.valueOf(cAgentManager.getRelativeMaxSizeDefinedForSpooler()));
        result.put("getAgentVersion", cAgentManager.getAgentVersion() != null ? cAgentManager.getAgentVersion(): "null");
        result.put("getDqaId", cAgentManager.getDqaId() != null ?cAgentManager.getDqaId(): "null");
        result.put("getClusterId", cAgentManager.getClusterId() != null ? cAgentManager.getClusterId(): "null");
        result.put("getFolder", cAgentManager.getFolder() != null ? cAgentManager.getFolder(): "null");
        // The two URL entries are added only when present, so JavaScript must handle their keys
        // being absent rather than set to "null".
        if(cAgentManager.getDownloadUrlAgent() != null)
        result.put("getDownloadUrlAgent", new Gson().toJson(cAgentManager.getDownloadUrlAgent()));
        if(cAgentManager.getServerURL() != null)
        result.put("getServerURL", new Gson().toJson(cAgentManager.getServerURL()));
        // Each list is written only when non-empty. Gson serialises it with an explicit TypeToken
        // so the element type is known, then the text is parsed into a JSONArray and printed
        // again. A malformed result would raise the JSONException this method declares.
        if(cAgentManager.getAllFieldsNotAnonymised().size() > 0) {
          String gson = new Gson().toJson(cAgentManager.getAllFieldsNotAnonymised(), new
            TypeToken<List<EQAnonymousFilter>>() {
            }.getType());
          JSONArray jsonArray = new JSONArray(gson);
          result.put("getAllFieldsNotAnonymised", jsonArray.toString());
        }
        if(cAgentManager.getScenarioChainedTests().size() > 0) {
          String gson = new Gson().toJson(cAgentManager.getScenarioChainedTests(), new
            TypeToken<ArrayList<EQOnClickStepDetail>>() {
            }.getType());
          JSONArray jsonArray = new JSONArray(gson);
          result.put("getScenarioChainedTests", jsonArray.toString());
        }

        result.put("isBatteryProtectionEnabled", String.valueOf(cAgentManager.isBatteryProtectionEnabled()));
        result.put("isRoamingProtectionEnabled", String.valueOf(cAgentManager.isRoamingProtectionEnabled()));
        result.put("isIdleDataCollect", String.valueOf(cAgentManager.isIdleDataCollect()));
        result.put("isReportDataEnabledInRoaming", String.valueOf(cAgentManager.isReportDataEnabledInRoaming()));
        result.put("isBatteryProtectionActive", String.valueOf(cAgentManager.isBatteryProtectionActive()));
        result.put("isLicenseActive", String.valueOf(cAgentManager.isLicenseActive()));
        result.put("isRoamingProtectionActive", String.valueOf(cAgentManager.isRoamingProtectionActive()));
        result.put("isSchedulingProtectionActive", String.valueOf(cAgentManager.isSchedulingProtectionActive()));
        result.put("isLocationEnabledFromGlobalConfiguration", String.valueOf(cAgentManager.isLocationEnabledFromGlobalConfiguration()));


        // Gson turns the string map into a single JSON object text, and the promise resolves with
        // that text.
        String result2 = new Gson().toJson(result);
        promise.resolve(result2);

      }
    }
    promise.resolve("Not Connected yet.");
  }


  /**
   * Fetches one kind of live data named by pArray, for example "RADIO" or "LOCATION".
   * EQLiveDataEnum.valueOf must recognise the name exactly; an unknown name throws
   * IllegalArgumentException. Each non-null part of the result is stored as its own JSON string,
   * so the resolved map may be empty when the SDK has nothing for that kind.
   */
  @ReactMethod
  public void getCurrentCondition(String pArray, final Promise promise) throws JSONException {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (cAgentManager == null) {
        promise.resolve("Not Connected yet.");
      } else {
        WritableMap map = new WritableNativeMap();
        // The conditions are fetched once for the null test and again for use, so the two calls
        // can see different snapshots.
        if(cAgentManager.getCurrentConditions(new EQLiveDataEnum[]{EQLiveDataEnum.valueOf(pArray)}) != null) {
          Gson gson = new Gson();
          EQLiveData liveData = cAgentManager.getCurrentConditions(new EQLiveDataEnum[]{
            EQLiveDataEnum.valueOf(pArray)});
          if (liveData.getBattery() != null) map.putString("getBattery", gson.toJson(liveData.getBattery()));
          if (liveData.getGateway() != null)map.putString("getGateway", gson.toJson(liveData.getGateway()));
          if (liveData.getLocation() != null)map.putString("getLocation", gson.toJson(liveData.getLocation()));
          if (liveData.getNetworkInformation() != null)
            map.putString("getNetworkInformation", gson.toJson(liveData.getNetworkInformation()));
          if (liveData.getNetworkTechnology() != null)
            map.putString("getNetworkTechnology", gson.toJson(liveData.getNetworkTechnology()));
          if (liveData.getRadio() != null) map.putString("getRadio", gson.toJson(liveData.getRadio()));
          if (liveData.getSim() != null) map.putString("getSim", gson.toJson(liveData.getSim()));
          if (liveData.getSim() != null) map.putString("getSim", gson.toJson(liveData.getSim()));
          // The SIM list goes through a TypeToken so Gson keeps the element type, then through
          // JSONArray to produce the array text stored under getSims.
          if (liveData.getSims().size() > 0) {
            String gsonList = new Gson().toJson(liveData.getSims(), new
              TypeToken<List<EQSim>>() {
              }.getType());
            JSONArray jsonArray = new JSONArray(gsonList);
            map.putString("getSims", jsonArray.toString());
          }
          if (liveData.getWiFi() != null) map.putString("getWiFi", gson.toJson(liveData.getWiFi()));
          if (liveData.getWifiAccessPoints() != null)
            map.putString("getWifiAccessPoints", gson.toJson(liveData.getWifiAccessPoints()));

        }


        promise.resolve(map);

      }
    }
    promise.resolve("Not Connected yet.");
  }

  /**
   * Converts both names with valueOf, so each must match an enum constant exactly or an
   * IllegalArgumentException is thrown. This method takes service then mode and passes them in
   * that order. isServiceActive takes the same pair but hands mode first to the manager.
   */
  @ReactMethod
  public void isLocationEnabledFromConfiguration(String pEQService, String pEQServiceMode, final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (cAgentManager == null) {
        promise.resolve("Not Connected yet.");
      } else {
        WritableMap map = new WritableNativeMap();
        Gson gson = new Gson();
        map.putBoolean("isLocationEnabledFromConfiguration",cAgentManager.isLocationEnabledFromConfiguration(EQService.valueOf(pEQService), EQServiceMode.valueOf(pEQServiceMode)));
        promise.resolve(map);

      }
    }
    promise.resolve("Not Connected yet.");
  }

  /**
   * Resolves {isServiceActive: bool}. The two strings must be exact constant names, and here the
   * manager receives mode before service.
   */
  @ReactMethod
  public void isServiceActive(String pEQService, String pEQServiceMode, final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (cAgentManager == null) {
        promise.resolve("Not Connected yet.");
      } else {
        WritableMap map = new WritableNativeMap();
        Gson gson = new Gson();
        map.putBoolean("isServiceActive",cAgentManager.isServiceActive(EQServiceMode.valueOf
          (pEQServiceMode), EQService.valueOf(pEQService)));
        promise.resolve(map);

      }
    }
    promise.resolve("Not Connected yet.");
  }

  /**
   * Submits a coupon and resolves a plain string. Success gives "submit coupon success"; failure
   * gives "onError::code::message", built from the SDK error.
   */
  @ReactMethod
  public void submitCoupon(String pCoupon, final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (cAgentManager == null) {
        promise.resolve("Not Connected yet.");
      } else {
        cAgentManager.submitCoupon(pCoupon, new EQCouponListener() {
          @Override
          public void onSuccess() {
            Log.i("ss", "onSuccess");
            promise.resolve("submit coupon success");
          }

          @Override
          public void onError(final EQError pEqError) {
            Log.e("ERROR", "onError::"+pEqError.getErrorCode()+"::"+pEqError.getErrorMessage());
            promise.resolve("onError::"+pEqError.getErrorCode()+"::"+pEqError.getErrorMessage());
          }
        });
      }
      // Returning here keeps the trailing "Not Connected yet." from resolving while the coupon
      // submission is still pending.
      return;
    }
    promise.resolve("Not Connected yet.");
  }


  /**
   * Requests a configuration refresh and resolves once the SDK answers. The possible results are
   * status "updated" with success true, "up to date" with success true, or "error" with success
   * false and the SDK code and message. When not connected or when the manager is missing, it
   * falls through to a status "failed" map.
   */
  @ReactMethod
  public void updateConfiguration(final Promise promise) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQAgentInformationManager cAgentManager = (EQAgentInformationManager) mCoreClient.getManager(100);
      if (cAgentManager != null) {
        cAgentManager.updateConfiguration(new EQConfigurationListener() {
          @Override
          public void onUpdated(final long pConfigurationTimestamp) {
            Log.i("INFO", "EQConfigurationListener::onUpdated::" + pConfigurationTimestamp);
            WritableMap map = new WritableNativeMap();
            map.putBoolean("success", true);
            map.putString("status", "updated");
            promise.resolve(map);
          }

          @Override
          public void onUptodate() {
            Log.i("INFO", "EQConfigurationListener::onUptodate");
            WritableMap map = new WritableNativeMap();
            map.putBoolean("success", true);
            map.putString("status", "up to date");
            promise.resolve(map);
          }

          @Override
          public void onError(@NonNull final EQError pError) {
            Log.e("ERROR", "EQConfigurationListener::onError::" + pError.getErrorCode() + "::" + pError.getErrorMessage());
            WritableMap map = new WritableNativeMap();
            map.putBoolean("success", false);
            map.putString("message","failed to update configuration errorCode::"+pError.getErrorCode()+" errorMessage::"+pError.getErrorMessage());
            map.putString("status", "error");
            promise.resolve(map);
          }
        });
        // Without this return the method would also resolve the failure map below before the
        // listener fires.
        return;
      }
    }
    WritableMap map = new WritableNativeMap();
    map.putBoolean("success", false);
    map.putString("status", "failed");
    map.putString("message", "sdk is not connected yet");
    promise.resolve(map);
  }

  /**
   * Fire-and-forget call that JavaScript makes after the user changes permissions, so the SDK
   * re-reads them. With no client or no manager it does nothing and reports nothing back.
   */
  @ReactMethod
  public void onPermissionChanged() {

    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQPermissionsManager cPermissionsManager = (EQPermissionsManager) mCoreClient.
        getManager(1000);


      if (cPermissionsManager != null) {
        cPermissionsManager.onPermissionsChanged();
      }
    }
  }


  /**
   * Key 300 yields the user preferences manager. This setter and the getter and setter pairs below
   * share one shape. Setters resolve {success: true} after the call, and getters add the value
   * under status. A missing client and a missing manager both give success false with the same
   * "sdk is not connected yet" message.
   */
  @ReactMethod
  public void setReportDataEnabled(boolean pReportDataEnabled, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);

      if (cUserManager != null) {
        cUserManager.setReportDataEnabled(pReportDataEnabled);
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }


  @ReactMethod
  public void isReportDataEnabled(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);

      if (cUserManager != null) {
        map.putBoolean("success", true);
        // The preference value goes under status, alongside success true, so JavaScript must read
        // status rather than the success flag for the setting itself.
        map.putBoolean("status", cUserManager.isReportDataEnabled());
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void setLocationEnabled(boolean pLocationEnabled, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);

      if (cUserManager != null) {
        cUserManager.setLocationEnabled(pLocationEnabled);
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void isLocationEnabled(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);

      if (cUserManager != null) {
        map.putBoolean("success", true);
        map.putBoolean("status", cUserManager.isLocationEnabled());
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }


  /**
   * Arguments arrive as mode then service and are converted with valueOf, so unknown names throw.
   * This sets location for one service and mode pair, whereas setLocationEnabled sets it globally.
   */
  @ReactMethod
  public void setLocationEnabledByServiceMode(String pEQServiceMode, String pEQService, boolean pLocationEnabled, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);
      if (cUserManager != null) {
        cUserManager.setLocationEnabled(EQServiceMode.valueOf(pEQServiceMode), EQService.valueOf(pEQService),
          pLocationEnabled);

        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Reads the location flag for one mode and service pair under status; the same exact-name rule
   * as the setter applies.
   */
  @ReactMethod
  public void isLocationEnabledByServiceMode(String pEQServiceMode, String pEQService, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);
      if (cUserManager != null) {

        map.putBoolean("success", true);
        map.putBoolean("status",cUserManager.isLocationEnabled(EQServiceMode.valueOf(pEQServiceMode), EQService.valueOf(pEQService)));
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void setWiFiModeEnabled(boolean pWifiModeEnabled, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);
      if (cUserManager != null) {

        cUserManager.setWiFiModeEnabled(pWifiModeEnabled);
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void isWiFiModeEnabled(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);
      if (cUserManager != null) {
        map.putBoolean("success", true);
        map.putBoolean("status", cUserManager.isWiFiModeEnabled());
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void setReportDataEnabledInRoaming(boolean pReportDataEnabledInRoaming, final Promise
    promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);
      if (cUserManager != null) {
        cUserManager.setReportDataEnabledInRoaming(pReportDataEnabledInRoaming);
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }


  @ReactMethod
  public void isReportDataEnabledInRoaming(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);
      if (cUserManager != null) {
        map.putBoolean("success", true);
        map.putBoolean("status", cUserManager.isReportDataEnabledInRoaming());
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void setTestsSynchronizationEnabled(boolean pTestsSynchronizationEnabled, final Promise
    promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);
      if (cUserManager != null) {
        cUserManager.setTestsSynchronizationEnabled(pTestsSynchronizationEnabled);
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void isTestsSynchronizationEnabled(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQUserPreferencesManager cUserManager = (EQUserPreferencesManager) mCoreClient.
        getManager(300);
      if (cUserManager != null) {
        map.putBoolean("success", true);
        map.putBoolean("status", cUserManager.isTestsSynchronizationEnabled());
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Connection callbacks implemented by the module itself only track mIsConnected. The clients
   * built in this class register their own anonymous callbacks instead.
   */
  @Override
  public void onConnected() {
    mIsConnected = true;

  }

  @Override
  public void onDisconnected(final int pReason) {
    mIsConnected = false;
  }


  /**
   * Splits the list into held and missing permissions, recording each in a grant map. If some are
   * missing, the promise and map are stored under requestCode and the system dialog is shown for
   * the missing ones only. If none are missing, connectSdk runs at once. Example: twelve
   * permissions with only READ_PHONE_STATE missing give a one-entry request and a map of eleven
   * true and one false.
   */
  public void requestPermission(final String[] permsArray, final int requestCode, final Promise promise) {
    Activity activity = getCurrentActivity();
    // Runtime permission requests need an activity, so with none in the foreground the promise is
    // rejected with E_ACTIVITY_DOES_NOT_EXIST.
    if (activity == null) {
      promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
      return;
    }

    WritableNativeMap grantResults = new WritableNativeMap();
    List<String> permsList = new ArrayList<>();
    for (String perm : permsArray) {
      if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
        permsList.add(perm);
        grantResults.putBoolean(perm, false);
      } else {
        grantResults.putBoolean(perm, true);

      }
    }
    if (permsList.size() > 0) {
      requestPromises.put(requestCode, promise);
      requestResults.put(requestCode, grantResults);
      // The answer comes back through the activity's permission callback, not here. The stored
      // promise stays pending until onRequestPermissionsResult runs for this code.
      ActivityCompat.requestPermissions(activity, permsList.toArray(new String[permsList.size()]), requestCode);
    } else {
      connectSdk(promise);
    }

  }


  /**
   * Completes a request started by requestPermission. The method is static and nothing in this
   * class calls it, so the hosting activity must forward its own permission result with the same
   * request code. Results for codes with no stored promise are ignored.
   */
  public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Log.d("INFO", "onrequestpermission");
    if (requestPromises.containsKey(requestCode) && requestResults.containsKey(requestCode)) {
      Promise promise = requestPromises.get(requestCode);
      WritableNativeMap grantResultMap = requestResults.get(requestCode);
      Log.d("INFO", "onrequestpermission 1");
      // Writes the dialog answers over the false entries stored earlier; permissions held before
      // the request keep their true value.
      for (int i = 0; i < permissions.length; i++) {
        grantResultMap.putBoolean(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
      }
      // Counts granted entries across the whole merged map, including permissions held before the
      // dialog. Example: twelve permissions, ten held beforehand and two refused now, give
      // countPermGranted 10 and countPermission 12, so the flow carries on. Only a map with no
      // true entry leads to the rejection below.
      int countPermission = 0;
      int countPermGranted = 0;
      ReadableMapKeySetIterator iterator = grantResultMap.keySetIterator();
      while (iterator.hasNextKey()) {
        String key = iterator.nextKey();

        if (grantResultMap.hasKey(key) && grantResultMap.getBoolean(key)) countPermGranted++;
        countPermission++;
      }

      if (countPermGranted > 0) {
        WritableMap map = new WritableNativeMap();
        Log.d("INFO", "onrequestpermission 2" + ":" + countPermGranted + ":::" + countPermission);
        // Whether to connect is decided afresh through the application context, not from the
        // counts. The check needs READ_PHONE_STATE plus at least one of coarse, fine or background
        // location. Example: phone state granted, coarse refused and fine granted connects; phone
        // state refused resolves isConnected false with a message.
        int successPermission = ContextCompat.checkSelfPermission(RNNativeEqualOneLibraryModule.reactContext.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int successLocationCoarsePermission = ContextCompat.checkSelfPermission(RNNativeEqualOneLibraryModule.reactContext.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int successLocationFinePermission = ContextCompat.checkSelfPermission(RNNativeEqualOneLibraryModule.reactContext.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int successLocationBackgroundPermission = ContextCompat.checkSelfPermission(RNNativeEqualOneLibraryModule.reactContext.getApplicationContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (successPermission != PackageManager.PERMISSION_DENIED && (successLocationCoarsePermission != PackageManager.PERMISSION_DENIED || successLocationFinePermission != PackageManager.PERMISSION_DENIED || successLocationBackgroundPermission != PackageManager.PERMISSION_DENIED)) {
          // Builds a new client like connectSdk does, but this callback only resolves the promise.
          // It does not notify the permissions manager or refresh the configuration.
          mCoreClient = new EQualOneApiClient.Builder(RNNativeEqualOneLibraryModule.reactContext.getApplicationContext()).addCallback(new EQConnectionCallbacks() {
            @Override
            public void onConnected() {
              Log.d("isConnected:", "connected");

              WritableMap map = new WritableNativeMap();
              map.putBoolean("isConnected", true);
              promise.resolve(map);
            }

            @Override
            public void onDisconnected(final int pReason) {
              Log.d("INFO", "" +
                pReason);
              WritableMap map = new WritableNativeMap();
              map.putBoolean("isConnected", false);
              map.putInt("errorCode", pReason);
              promise.resolve(map);

            }
          }).build();

          mCoreClient.connect();

        } else {
          // Resolves rather than rejects, so JavaScript sees isConnected false and an
          // errorMessage.
          map.putBoolean("isConnected", false);
          map.putString("errorMessage","please grant all permission");
          promise.resolve(map);
        }
      } else {
        // Reached only when no entry in the merged map is granted.
        promise.reject(E_PERMISSION_DENIED, "Permission request denied");
        Log.d("INFO", "onrequestpermission error");

      }
      // Both entries are removed after either outcome. A repeated result for the same code is then
      // ignored, and the promise cannot be settled twice through this path.
      requestPromises.remove(requestCode);
      requestResults.remove(requestCode);
    }
  }

  /**
   * Loop counter kept as a field; getOnClickShooterStepDetail uses it to walk the scenario list.
   */
  private int indexOfmScript;
  //You can get the Listener if you want to manage the test
  EQOnClickStepListener mOnClickStepListener = new EQOnClickStepListener() {

    // The step listener declared here is a single shared instance. Every scenario that
    // getOnClickShooterStepDetail starts reports through it, and its methods turn SDK callbacks
    // into device events for JavaScript.
    @Override
    public void onScenarioStarted() {
      Log.i("ss", "ScenarioStarted");
      WritableMap map = Arguments.createMap();
      map.putBoolean("success", true);
      map.putString("status", "started");
      sendEvent(reactContext, "onOcmStarted", map);
    }

    @Override
    public void onScenarioFinished() {
      // A finished scenario emits onOcmFinished with status finished.
      Log.i("ss", "ScenarioFinished");
      WritableMap map = Arguments.createMap();
      map.putBoolean("success", true);
      map.putString("status", "finished");
      sendEvent(reactContext, "onOcmFinished", map);
      new ReactRootView(reactContext);
    }

    @Override
    public void onScenarioCanceled() {
      // A cancelled scenario uses the same onOcmFinished event as a finished one; JavaScript tells
      // them apart by the status canceled.
      WritableMap map = Arguments.createMap();
      map.putBoolean("success", true);
      map.putString("status", "canceled");
      sendEvent(reactContext, "onOcmFinished", map);
    }

    @Override
    public void onScenarioSessionTimeReach() {
    }

    @Override
    public void onIterationStarted(final int pIteration) {
    }

    @Override
    public void onIterationFinished(final int pIteration) {
    }

    @Override
    public void onStepStarted(@NonNull final EQOnClickInfoStep pInfoStep) {
      // Steps reuse the onOcmStarted event and add the step's service name. JavaScript receives
      // one such event for the scenario and one per step, and only the step events carry service.
      Log.i("ss", "ScenarioStarted");
      WritableMap map = Arguments.createMap();
      map.putBoolean("success", true);
      map.putString("status", "started");
      map.putString("service", "" + pInfoStep.getCurrentStep().getService());
      sendEvent(reactContext, "onOcmStarted", map);
    }


    @Override
    public void onStepProgress(@NonNull final EQOnClickStepDetail pInfoStep, final int pPercent) {
    }

    // Turns a finished step's result into one onStepFinished event. Keys common to all services
    // come first: status, coordinates, address and service. A case then adds service-specific and
    // radio keys and sets success from the termination code. A service outside the five cases
    // emits only the common keys, and a null result emits nothing.
    @Override
    public void onStepFinished(@NonNull final EQOnClickInfoStep pInfoStep, @Nullable final EQCommonData pData) {

      if (pData == null) {
        return;
      } else {
        String mService = pData.getService().name();
        if (mService == null) {
          return;
        } else {
          WritableMap map = new WritableNativeMap();
          // Without a location, the event carries 0.0 for both coordinates and a null address.
          Double mLongitude = 0.0;
          Double mLatitude = 0.0;
          String mAddress = null;
          if (pData.getLocation() != null) {
            mLongitude = pData.getLocation().getLongitude();
            mLatitude = pData.getLocation().getLatitude();
            mAddress = pData.getLocation().getAddress();
          }

          map.putString("status", "finished");
          map.putDouble("mLongitude", mLongitude);
          map.putDouble("mLatitude", mLatitude);
          map.putString("mAddress", mAddress);
          map.putString("service", ""+mService);

          // Each case casts pData to the KPI class for that service name; a result whose class
          // does not match its service would throw ClassCastException.
          switch (mService)
          {
            case "HTTP":
            {
              EQHttpKpi mTempKpi = (EQHttpKpi) pData;

              // Latency and volume are Long values that are widened to double when they go into
              // the map further down.
              String mHttpUrl = mTempKpi.getHttpKpiPart().getUrl();
              int mHttpDirection = mTempKpi.getDirection();
              Long minLatency = mTempKpi.getMinLatency();
              Long avgLatency = mTempKpi.getAvgLatency();
              Double maxThpHttp = mTempKpi.getMaxThroughput();
              Double minThpHttp = mTempKpi.getMinThroughput();


              Double avgThpHttp = mTempKpi.getAvgThroughput();
              Long volHttp = mTempKpi.getVolume();


              // The termination code decides both the terminationStatus label and the success
              // flag.
              int mHttpState = mTempKpi.getTerminationCode();


              //Get Radio Info at the beginning and end of the step
              String operatorNameStart = mTempKpi.getRadioInfoStart().getOperatorName();
              String apnStart = mTempKpi.getRadioInfoStart().getApn();
              String tachonoStart = mTempKpi.getRadioInfoStart().getNetworkTechnology().name();
              String bandLabelStart = mTempKpi.getRadioInfoStart().getBandLabel();
              int bandStart = mTempKpi.getRadioInfoStart().getBand();
              int earfcnStart = mTempKpi.getRadioInfoStart().getEarfcn();
              int enbIdStart = mTempKpi.getRadioInfoStart().getENodeB();
              int lacStartGsm = mTempKpi.getRadioInfoStart().getLac();
              int pciStart = mTempKpi.getRadioInfoStart().getPci();
              int rncStart = mTempKpi.getRadioInfoStart().getRnc();
              int pscStart = mTempKpi.getRadioInfoStart().getPsc();
              int tasStartUmts = mTempKpi.getRadioInfoStart().getLac();
              int cellIdStart = mTempKpi.getRadioInfoStart().getCellId();
              int ciStart = mTempKpi.getRadioInfoStart().getCi();
              int distFromCellStart = mTempKpi.getRadioInfoStart().getDistanceFromCell();
              int signalStrengthStart = mTempKpi.getRadioInfoStart().getServedSignal();
              int signalQualityStart = mTempKpi.getRadioInfoStart().getServedQuality();
              double snrStart = mTempKpi.getRadioInfoStart().getSnr();
              int rssiStart = mTempKpi.getRadioInfoStart().getRssi();
              int cqiStart = mTempKpi.getRadioInfoStart().getCqi();
              // Data and network states are enums and are sent to JavaScript by name.
              EQDataStatus dataStatusStart = mTempKpi.getRadioInfoStart().getDataState();
              EQNetworkStatus netStatusStart = mTempKpi.getRadioInfoStart().getNetState();
              //End
              String operatorNameEnd = mTempKpi.getRadioInfoEnd().getOperatorName();
              String apnEnd = mTempKpi.getRadioInfoEnd().getApn();
              String tachonoEnd = mTempKpi.getRadioInfoEnd().getNetworkTechnology().name();
              String bandLabelEnd = mTempKpi.getRadioInfoEnd().getBandLabel();
              int bandEnd = mTempKpi.getRadioInfoEnd().getBand();
              int earfcnEnd = mTempKpi.getRadioInfoEnd().getEarfcn();
              int enbIdEnd = mTempKpi.getRadioInfoEnd().getENodeB();
              int lacEndGsm = mTempKpi.getRadioInfoEnd().getLac();
              int pciEnd = mTempKpi.getRadioInfoEnd().getPci();
              int rncEnd = mTempKpi.getRadioInfoEnd().getRnc();
              int pscEnd = mTempKpi.getRadioInfoEnd().getPsc();
              int tasLEndUmts = mTempKpi.getRadioInfoEnd().getLac();
              int cellIdEnd = mTempKpi.getRadioInfoEnd().getCellId();
              int ciEnd = mTempKpi.getRadioInfoEnd().getCi();
              int distFromCellEnd = mTempKpi.getRadioInfoEnd().getDistanceFromCell();
              int signalStrengthEnd = mTempKpi.getRadioInfoEnd().getServedSignal();
              int signalQualityEnd = mTempKpi.getRadioInfoEnd().getServedQuality();
              double snrEnd = mTempKpi.getRadioInfoEnd().getSnr();
              int rssiEnd = mTempKpi.getRadioInfoEnd().getRssi();
              int cqiEnd = mTempKpi.getRadioInfoEnd().getCqi();
              EQDataStatus dataStatusEnd = mTempKpi.getRadioInfoEnd().getDataState();
              EQNetworkStatus netStatusEnd = mTempKpi.getRadioInfoEnd().getNetState();

              // 999 when no SIM information is available
              int simSlot = 999;
              // The slot number is kept only when both the SIM info and its slot number are
              // present; otherwise the 999 default stays.
              if (mTempKpi.getSimInfos() != null && mTempKpi.getSimInfos().getSlotNumber() != null) {
                simSlot = mTempKpi.getSimInfos().getSlotNumber();
              }
              String simSlotLabel = "";
              // Slot numbers from the SIM info are zero-based: 0 gives "SIM Slot-1", 1 gives "SIM
              // Slot-2" and 2 gives "SIM Slot-3". Anything else, including the 999 default, gives
              // "N/A". The numeric slot is also sent under mSIMslot.
              switch (simSlot) {
                case 0:
                  simSlotLabel = "SIM Slot-1";
                  break;
                case 1:
                  simSlotLabel = "SIM Slot-2";
                  break;
                case 2:
                  simSlotLabel = "SIM Slot-3";
                  break;
                default:
                  simSlotLabel = "N/A";
                  break;
              }

              // Unlike the common keys, the HTTP coordinates default to 0.0 with an empty address
              // rather than null.
              Double mHttpLongitude = 0.0;
              Double mHttpLatitude = 0.0;
              String mHttpAdress = "";
              if (mTempKpi.getLocation() != null) {
                mHttpLongitude = mTempKpi.getLocation().getLongitude();
                mHttpLatitude = mTempKpi.getLocation().getLatitude();
                mHttpAdress = mTempKpi.getLocation().getAddress();
              }

              String mHttpDirLabel = "";
              mTempKpi.getHttpKpiPart().getProtoDirection();
              // Direction codes map 0 to Unknown, 1 to Upload, 2 to Download and -1 to N/A; any
              // other value shows as "-".
              switch (mHttpDirection) {
                case 0:
                  mHttpDirLabel = "Unknown";
                  break;
                case 1:
                  mHttpDirLabel = "Upload";
                  break;
                case 2:
                  mHttpDirLabel = "Download";
                  break;
                case -1:
                  mHttpDirLabel = "N/A";
                  break;
                default:
                  mHttpDirLabel = "-";
                  break;
              }

              String httpState = "";
              // Termination codes 0 to 5 map to Unknown, Success, Failure, Drop, Timeout and
              // Canceled, -1 maps to N/A, and anything else maps to "-". The same table is
              // repeated for every service below, so a change here must be copied to the others.
              switch (mHttpState) {
                case 0:
                  httpState = "Unknown";
                  break;
                case 1:
                  httpState = "Success";
                  break;
                case 2:
                  httpState = "Failure";
                  break;
                case 3:
                  httpState = "Drop";
                  break;
                case 4:
                  httpState = "Timeout";
                  break;
                case 5:
                  httpState = "Canceled";
                  break;
                case -1:
                  httpState = "N/A";
                  break;
                default:
                  httpState = "-";
                  break;
              }

              String log = "==========HTTP Test==========" +
                "\nURL= " + mHttpUrl +
                "\nThroughput Direction = " + mHttpDirLabel +
                "\nThroughput [Kbps] { " +
                "Maximum= " + maxThpHttp +
                " | Average= " + avgThpHttp +
                " | Minimum= " + minThpHttp + " }" +
                "\nLatency [ms] { " +
                "Minimum= " + minLatency +
                " | Average= " + avgLatency + " }" +
                "\nVolume Transferred [KBytes]= " + volHttp
                + "\nTermination Status= " + httpState;

              // HTTP-specific keys come first. Start and end radio snapshots follow under the same
              // key names the other services use, so JavaScript can read radio data the same way
              // for every step type.
              map.putString("mHttpUrl", mHttpUrl);
              map.putString("mHttpDirLabel", mHttpDirLabel);
              map.putDouble("mHttpMaxThp", maxThpHttp);
              map.putDouble("mHttpAvgThp", avgThpHttp);
              map.putDouble("mHttpMinThp", minThpHttp);
              map.putDouble("mHttpLatencyMin", minLatency);
              map.putDouble("mHttpAvgLatency", avgLatency);
              map.putDouble("mHttpVol", volHttp);
              map.putString("terminationStatus", httpState);
              map.putString("mApnStart", apnStart);
              map.putString("mBandLabelStart", bandLabelStart);
              map.putString("mOperatorNameStart", operatorNameStart);
              map.putString("mHttpAddress", mHttpAdress);
              map.putString("mSIMslot1", simSlotLabel);
              map.putInt("mSIMslot", simSlot);
              map.putString("mTechnoStart", tachonoStart);
              map.putInt("mBandStart", bandStart);
              map.putInt("mCellIdStart", cellIdStart);
              map.putInt("mCIStart", ciStart);
              map.putInt("mCqiStart", cqiStart);
              map.putInt("mDistanceStart", distFromCellStart);
              map.putString("mDataStatusStart", dataStatusStart.name());
              map.putString("mNetStatusStart", netStatusStart.name());
              map.putInt("mEarfcnStart", earfcnStart);
              map.putInt("mEnbStart", enbIdStart);
              map.putInt("mLacStart", lacStartGsm);
              map.putInt("mPciStart", pciStart);
              map.putInt("mPscStart", pscStart);
              map.putInt("mRncStart", rncStart);
              map.putInt("mRssiStart", rssiStart);
              map.putDouble("mHttpLat", mHttpLatitude);
              map.putDouble("mHttpLong", mHttpLongitude);
              map.putInt("mSignalQualityStart", signalQualityStart);
              map.putInt("mSignalStrengthStart", signalStrengthStart);
              map.putDouble("mSnrStart", snrStart);
              map.putInt("mTacStart", tasStartUmts);
              //End data
              map.putString("mApnEnd", apnEnd);
              map.putString("mBandLabelEnd", bandLabelEnd);
              map.putString("mOperatorNameEnd", operatorNameEnd);
              map.putString("mTechnoEnd", tachonoEnd);
              map.putInt("mBandEnd", bandEnd);
              map.putInt("mCellIdEnd", cellIdEnd);
              map.putInt("mCIEnd", ciEnd);
              map.putInt("mCqiEnd", cqiEnd);
              map.putInt("mDistanceEnd", distFromCellEnd);
              map.putString("mDataStatusEnd", dataStatusEnd.name());
              map.putString("mNetStatusEnd", netStatusEnd.name());
              map.putInt("mEarfcnEnd", earfcnEnd);
              map.putInt("mEnbEnd", enbIdEnd);
              map.putInt("mLacEnd", lacEndGsm);
              map.putInt("mPciEnd", pciEnd);
              map.putInt("mPscEnd", pscEnd);
              map.putInt("mRncEnd", rncEnd);
              map.putInt("mRssiEnd", rssiEnd);
              map.putInt("mSignalQualityEnd", signalQualityEnd);
              map.putInt("mSignalStrengthEnd", signalStrengthEnd);
              map.putDouble("mSnrEnd", snrEnd);
              map.putInt("mTacEnd", tasLEndUmts);
              // success is true only for termination code 1, whose label is "Success". Every other
              // code, including unknown ones, gives false.
              Boolean success = false;
              if (httpState.equalsIgnoreCase("Success"))
                success = true;
              else
                success = false;
              map.putBoolean("success", success);

              break;
            }
            case "SHOOTER":
            {
              // Shooter steps use the same radio and SIM handling as HTTP, plus minimum RTT and
              // average jitter. They send the termination label under mShooterStatus as well as
              // the success flag.
              ShooterKpi mTempKpi = (ShooterKpi) pData;

              //Get Radio Info at the beginning and end of the step
              String operatorNameStart = mTempKpi.getRadioInfoStart().getOperatorName();
              String apnStart = mTempKpi.getRadioInfoStart().getApn();
              String tachonoStart = mTempKpi.getRadioInfoStart().getNetworkTechnology().name();
              String bandLabelStart = mTempKpi.getRadioInfoStart().getBandLabel();
              int bandStart = mTempKpi.getRadioInfoStart().getBand();
              int earfcnStart = mTempKpi.getRadioInfoStart().getEarfcn();
              int enbIdStart = mTempKpi.getRadioInfoStart().getENodeB();
              int lacStartGsm = mTempKpi.getRadioInfoStart().getLac();
              int pciStart = mTempKpi.getRadioInfoStart().getPci();
              int rncStart = mTempKpi.getRadioInfoStart().getRnc();
              int pscStart = mTempKpi.getRadioInfoStart().getPsc();
              int tasStartUmts = mTempKpi.getRadioInfoStart().getLac();
              int cellIdStart = mTempKpi.getRadioInfoStart().getCellId();
              int ciStart = mTempKpi.getRadioInfoStart().getCi();
              int distFromCellStart = mTempKpi.getRadioInfoStart().getDistanceFromCell();
              int signalStrengthStart = mTempKpi.getRadioInfoStart().getServedSignal();
              int signalQualityStart = mTempKpi.getRadioInfoStart().getServedQuality();
              double snrStart = mTempKpi.getRadioInfoStart().getSnr();
              int rssiStart = mTempKpi.getRadioInfoStart().getRssi();
              int cqiStart = mTempKpi.getRadioInfoStart().getCqi();
              EQDataStatus dataStatusStart = mTempKpi.getRadioInfoStart().getDataState();
              EQNetworkStatus netStatusStart = mTempKpi.getRadioInfoStart().getNetState();
              //End
              String operatorNameEnd = mTempKpi.getRadioInfoEnd().getOperatorName();
              String apnEnd = mTempKpi.getRadioInfoEnd().getApn();
              String tachonoEnd = mTempKpi.getRadioInfoEnd().getNetworkTechnology().name();
              String bandLabelEnd = mTempKpi.getRadioInfoEnd().getBandLabel();
              int bandEnd = mTempKpi.getRadioInfoEnd().getBand();
              int earfcnEnd = mTempKpi.getRadioInfoEnd().getEarfcn();
              int enbIdEnd = mTempKpi.getRadioInfoEnd().getENodeB();
              int lacEndGsm = mTempKpi.getRadioInfoEnd().getLac();
              int pciEnd = mTempKpi.getRadioInfoEnd().getPci();
              int rncEnd = mTempKpi.getRadioInfoEnd().getRnc();
              int pscEnd = mTempKpi.getRadioInfoEnd().getPsc();
              int tasLEndUmts = mTempKpi.getRadioInfoEnd().getLac();
              int cellIdEnd = mTempKpi.getRadioInfoEnd().getCellId();
              int ciEnd = mTempKpi.getRadioInfoEnd().getCi();
              int distFromCellEnd = mTempKpi.getRadioInfoEnd().getDistanceFromCell();
              int signalStrengthEnd = mTempKpi.getRadioInfoEnd().getServedSignal();
              int signalQualityEnd = mTempKpi.getRadioInfoEnd().getServedQuality();
              double snrEnd = mTempKpi.getRadioInfoEnd().getSnr();
              int rssiEnd = mTempKpi.getRadioInfoEnd().getRssi();
              int cqiEnd = mTempKpi.getRadioInfoEnd().getCqi();
              EQDataStatus dataStatusEnd = mTempKpi.getRadioInfoEnd().getDataState();
              EQNetworkStatus netStatusEnd = mTempKpi.getRadioInfoEnd().getNetState();

              int simSlot = 999;
              if (mTempKpi.getSimInfos() != null && mTempKpi.getSimInfos().getSlotNumber() != null) {
                simSlot = mTempKpi.getSimInfos().getSlotNumber();
              }
              String simSlotLabel = "";
              switch (simSlot) {
                case 0:
                  simSlotLabel = "SIM Slot-1";
                  break;
                case 1:
                  simSlotLabel = "SIM Slot-2";
                  break;
                case 2:
                  simSlotLabel = "SIM Slot-3";
                  break;
                default:
                  simSlotLabel = "N/A";
                  break;
              }


              Double mShooterLongitude = 0.0;
              Double mShooterLatitude = 0.0;
              String mShooterAdress = "";

              if (mTempKpi.getLocation() != null) {
                mShooterLongitude = mTempKpi.getLocation().getLongitude();
                mShooterLatitude = mTempKpi.getLocation().getLatitude();
                mShooterAdress = mTempKpi.getLocation().getAddress();
              }

              //Retreive maxThroughput Info
              Double mMaxThp = mTempKpi.getMaxThroughput();


              //Retreive avgThroughput and minThroughput Info
              Double mAvgThp = mTempKpi.getAvgThroughput();
              mTempKpi.getMinThroughput();

              //Retreive minLatency Info
              int mMinLatency = 0;
              // Minimum RTT and jitter are nullable and stay 0 when the KPI has no value, so
              // JavaScript sees a missing value as 0.
              if (mTempKpi.getRTTMinimum() != null) {
                mMinLatency = mTempKpi.getRTTMinimum();
              }

              //Retreive avgJitter Info
              int mAvgJitter = 0;
              if (mTempKpi.getAverageJitter() != null) {
                mAvgJitter = mTempKpi.getAverageJitter();
              }

              int mState = mTempKpi.getTerminationCode();
              String shooterState = "";
              switch (mState) {
                case 0:
                  shooterState = "Unknown";
                  break;
                case 1:
                  shooterState = "Success";
                  break;
                case 2:
                  shooterState = "Failure";
                  break;
                case 3:
                  shooterState = "Drop";
                  break;
                case 4:
                  shooterState = "Timeout";
                  break;
                case 5:
                  shooterState = "Canceled";
                  break;
                case -1:
                  shooterState = "N/A";
                  break;
                default:
                  shooterState = "-";
                  break;
              }


              // Shooter labels are upper case (UPLOAD, DOWNLOAD), unlike the HTTP labels. Every
              // code other than 0, 1 and 2, including -1, becomes "N/A".
              String mThpDirection = "Unknown";
              int pDirection = mTempKpi.getDirection();
              switch (pDirection) {
                case 0:
                  mThpDirection = "Unknown";
                  break;
                case 1:
                  mThpDirection = "UPLOAD";
                  break;
                case 2:
                  mThpDirection = "DOWNLOAD";
                  break;
                default:
                  mThpDirection = "N/A";
                  break;
              }

              // The multi-line summary repeats the map contents for logcat under the tag
              // INFO-Shooter-result; it is not sent to JavaScript.
              String log = "==========mScore Shooter Test==========" +
                "\nmScore Shooter Test [" + mThpDirection + " ]" +
                "\nThroughput Maximum [Kbps]= " + mMaxThp +
                "\nThroughput Average [Kbps]= " + mAvgThp +
                "\nMinimum Latency [ms]= " + mMinLatency +
                "\nAverage Jitter [ms]= " + mAvgJitter +
                "\napn start= " + apnStart +
                "\nband label start= " + bandLabelStart +
                "\noperator name start= " + operatorNameStart +
                "\nshooter adress= " + mShooterAdress +
                "\nshooter status= " + shooterState +

                "\nmsim slot 1= " + simSlotLabel +
                "\nmsim slot= " + simSlot +

                "\ntechno stast= " + tachonoStart +
                "\nband start= " + bandStart +
                "\ncell id start= " + cellIdStart +
                "\nci stast= " + ciStart +
                "\ncqi start= " + cqiStart +
                "\ndata status start= " + dataStatusStart.name() +
                "\ndistance start= " + distFromCellStart +
                "\nearfcn start= " + earfcnStart +
                "\nenb start= " + enbIdStart +
                "\nlac start= " + lacStartGsm +
                "\nnet status start= " + netStatusStart.name() +
                "\npci start= " + pciStart +
                "\npsc start= " + pscStart +
                "\nrnc start= " + rncStart +
                "\nrssi start= " + rssiStart +
                "\nshooter lat= " + mShooterLatitude +
                "\nshooter long= " + mShooterLongitude +
                "\nsignal quality start= " + signalQualityStart +
                "\nsignal strength start= " + signalStrengthStart +
                "\nsnr start= " + snrStart +
                "\ntac start= " + tasStartUmts +

                "\napn end= " + apnEnd +
                "\nband label end= " + bandLabelEnd +
                "\noperator name end= " + operatorNameEnd +
                "\ntechno end= " + tachonoEnd +
                "\nband end= " + bandEnd +
                "\ncell id end= " + cellIdEnd +
                "\nci end= " + ciEnd +
                "\ncqi end= " + cqiEnd +
                "\ndata status end= " + dataStatusEnd.name() +
                "\ndistance end= " + distFromCellEnd +
                "\nearfcn end= " + earfcnEnd +
                "\nenb end= " + enbIdEnd +
                "\nlac end= " + lacEndGsm +
                "\nnet status end= " + netStatusEnd.name() +
                "\npci end= " + pciEnd +
                "\npsc end= " + pscEnd +
                "\nrnc end= " + rncEnd +
                "\nrssi end= " + rssiEnd +
                "\nsignal quality end= " + signalQualityEnd +
                "\nsignal strength end= " + signalStrengthEnd +
                "\nsnr end= " + snrEnd +
                "\ntac end= " + tasLEndUmts +

                "\nTermination Status= " + shooterState;
              Log.i("INFO-Shooter-result", log);
              // Direction goes out under thpDirection, and the minimum latency, an int, is widened
              // to double.
              map.putString("thpDirection", mThpDirection);
              map.putDouble("mShooterMaxThp", mMaxThp);
              map.putDouble("mShooterAvgThp", mAvgThp);
              map.putDouble("mShooterMinLatency", mMinLatency);
              map.putString("mApnStart", apnStart);
              map.putString("mBandLabelStart", bandLabelStart);
              map.putString("mOperatorNameStart", operatorNameStart);
              map.putString("mShooterAddress", mShooterAdress);
              map.putString("mSIMslot1", simSlotLabel);
              map.putInt("mSIMslot", simSlot);
              map.putString("mTechnoStart", tachonoStart);
              map.putInt("mBandStart", bandStart);
              map.putInt("mCellIdStart", cellIdStart);
              map.putInt("mCIStart", ciStart);
              map.putInt("mCqiStart", cqiStart);
              map.putInt("mDistanceStart", distFromCellStart);
              map.putString("mDataStatusStart", dataStatusStart.name());
              map.putString("mNetStatusStart", netStatusStart.name());
              map.putInt("mEarfcnStart", earfcnStart);
              map.putInt("mEnbStart", enbIdStart);
              map.putInt("mLacStart", lacStartGsm);
              map.putInt("mPciStart", pciStart);
              map.putInt("mPscStart", pscStart);
              map.putInt("mRncStart", rncStart);
              map.putInt("mRssiStart", rssiStart);
              map.putDouble("mShooterLat", mShooterLatitude);
              map.putDouble("mShooterLong", mShooterLongitude);
              map.putInt("mSignalQualityStart", signalQualityStart);
              map.putInt("mSignalStrengthStart", signalStrengthStart);
              map.putDouble("mSnrStart", snrStart);
              map.putInt("mTacStart", tasStartUmts);
              //End data
              map.putString("mApnEnd", apnEnd);
              map.putString("mBandLabelEnd", bandLabelEnd);
              map.putString("mOperatorNameEnd", operatorNameEnd);
              map.putString("mTechnoEnd", tachonoEnd);
              map.putInt("mBandEnd", bandEnd);
              map.putInt("mCellIdEnd", cellIdEnd);
              map.putInt("mCIEnd", ciEnd);
              map.putInt("mCqiEnd", cqiEnd);
              map.putInt("mDistanceEnd", distFromCellEnd);
              map.putString("mDataStatusEnd", dataStatusEnd.name());
              map.putString("mNetStatusEnd", netStatusEnd.name());
              map.putInt("mEarfcnEnd", earfcnEnd);
              map.putInt("mEnbEnd", enbIdEnd);
              map.putInt("mLacEnd", lacEndGsm);
              map.putInt("mPciEnd", pciEnd);
              map.putInt("mPscEnd", pscEnd);
              map.putInt("mRncEnd", rncEnd);
              map.putInt("mRssiEnd", rssiEnd);
              map.putInt("mSignalQualityEnd", signalQualityEnd);
              map.putInt("mSignalStrengthEnd", signalStrengthEnd);
              map.putDouble("mSnrEnd", snrEnd);
              map.putInt("mTacEnd", tasLEndUmts);

              // Jitter is sent as an int, while the minimum latency above was sent as a double.
              map.putInt("mShooterAvgJitter", mAvgJitter);
              Boolean success = false;
              if (shooterState.equalsIgnoreCase("Success"))
                success = true;
              else
                success = false;
              map.putBoolean("success", success);
              map.putString("mShooterStatus", shooterState);
              break;
            }
            case "WEB":
            {
              // Web steps add the URL, session time, element counts and termination label to the
              // shared radio and SIM keys.
              EQWebKpi mTempKpi = (EQWebKpi) pData;

              URL mUrl = mTempKpi.getUrl();
              Long mSessionTime = mTempKpi.getSessionTime();
              Integer mElementNbr = mTempKpi.getWebKpiPart().getElementNumber();
              Integer mElNbrError = mTempKpi.getWebKpiPart().getElementNumberError();
              Long webSize = mTempKpi.getWebKpiPart().getDownloadedSize();
              int mWebState = mTempKpi.getTerminationCode();
              //Get Radio Info at the beginning and end of the step
              String operatorNameStart = mTempKpi.getRadioInfoStart().getOperatorName();
              String apnStart = mTempKpi.getRadioInfoStart().getApn();
              String tachonoStart = mTempKpi.getRadioInfoStart().getNetworkTechnology().name();
              String bandLabelStart = mTempKpi.getRadioInfoStart().getBandLabel();
              int bandStart = mTempKpi.getRadioInfoStart().getBand();
              int earfcnStart = mTempKpi.getRadioInfoStart().getEarfcn();
              int enbIdStart = mTempKpi.getRadioInfoStart().getENodeB();
              int lacStartGsm = mTempKpi.getRadioInfoStart().getLac();
              int pciStart = mTempKpi.getRadioInfoStart().getPci();
              int rncStart = mTempKpi.getRadioInfoStart().getRnc();
              int pscStart = mTempKpi.getRadioInfoStart().getPsc();
              int tasStartUmts = mTempKpi.getRadioInfoStart().getLac();
              int cellIdStart = mTempKpi.getRadioInfoStart().getCellId();
              int ciStart = mTempKpi.getRadioInfoStart().getCi();
              int distFromCellStart = mTempKpi.getRadioInfoStart().getDistanceFromCell();
              int signalStrengthStart = mTempKpi.getRadioInfoStart().getServedSignal();
              int signalQualityStart = mTempKpi.getRadioInfoStart().getServedQuality();
              double snrStart = mTempKpi.getRadioInfoStart().getSnr();
              int rssiStart = mTempKpi.getRadioInfoStart().getRssi();
              int cqiStart = mTempKpi.getRadioInfoStart().getCqi();
              EQDataStatus dataStatusStart = mTempKpi.getRadioInfoStart().getDataState();
              EQNetworkStatus netStatusStart = mTempKpi.getRadioInfoStart().getNetState();
              //End
              String operatorNameEnd = mTempKpi.getRadioInfoEnd().getOperatorName();
              String apnEnd = mTempKpi.getRadioInfoEnd().getApn();
              String tachonoEnd = mTempKpi.getRadioInfoEnd().getNetworkTechnology().name();
              String bandLabelEnd = mTempKpi.getRadioInfoEnd().getBandLabel();
              int bandEnd = mTempKpi.getRadioInfoEnd().getBand();
              int earfcnEnd = mTempKpi.getRadioInfoEnd().getEarfcn();
              int enbIdEnd = mTempKpi.getRadioInfoEnd().getENodeB();
              int lacEndGsm = mTempKpi.getRadioInfoEnd().getLac();
              int pciEnd = mTempKpi.getRadioInfoEnd().getPci();
              int rncEnd = mTempKpi.getRadioInfoEnd().getRnc();
              int pscEnd = mTempKpi.getRadioInfoEnd().getPsc();
              int tasLEndUmts = mTempKpi.getRadioInfoEnd().getLac();
              int cellIdEnd = mTempKpi.getRadioInfoEnd().getCellId();
              int ciEnd = mTempKpi.getRadioInfoEnd().getCi();
              int distFromCellEnd = mTempKpi.getRadioInfoEnd().getDistanceFromCell();
              int signalStrengthEnd = mTempKpi.getRadioInfoEnd().getServedSignal();
              int signalQualityEnd = mTempKpi.getRadioInfoEnd().getServedQuality();
              double snrEnd = mTempKpi.getRadioInfoEnd().getSnr();
              int rssiEnd = mTempKpi.getRadioInfoEnd().getRssi();
              int cqiEnd = mTempKpi.getRadioInfoEnd().getCqi();
              EQDataStatus dataStatusEnd = mTempKpi.getRadioInfoEnd().getDataState();
              EQNetworkStatus netStatusEnd = mTempKpi.getRadioInfoEnd().getNetState();

              int simSlot = 999;
              if (mTempKpi.getSimInfos() != null && mTempKpi.getSimInfos().getSlotNumber() != null) {
                simSlot = mTempKpi.getSimInfos().getSlotNumber();
              }
              String simSlotLabel = "";
              switch (simSlot) {
                case 0:
                  simSlotLabel = "SIM Slot-1";
                  break;
                case 1:
                  simSlotLabel = "SIM Slot-2";
                  break;
                case 2:
                  simSlotLabel = "SIM Slot-3";
                  break;
                default:
                  simSlotLabel = "N/A";
                  break;
              }

              Double mWebLongitude = 0.0;
              Double mWebLatitude = 0.0;
              String mWebAdress = "";
              if (mTempKpi.getLocation() != null) {
                mWebLongitude = mTempKpi.getLocation().getLongitude();
                mWebLatitude = mTempKpi.getLocation().getLatitude();
                mWebAdress = mTempKpi.getLocation().getAddress();
              }
              String WebState = "";
              switch (mWebState) {
                case 0:
                  WebState = "Unknown";
                  break;
                case 1:
                  WebState = "Success";
                  break;
                case 2:
                  WebState = "Failure";
                  break;
                case 3:
                  WebState = "Drop";
                  break;
                case 4:
                  WebState = "Timeout";
                  break;
                case 5:
                  WebState = "Canceled";
                  break;
                case -1:
                  WebState = "N/A";
                  break;
                default:
                  WebState = "-";
                  break;
              }
              String log = "==========Web Test==========" +
                "\nURL= " + mUrl +
                "\nSession Time [ms]= " + mSessionTime +
                "\nWeb Element Number= " + mElementNbr +
                "\nWeb Element Number Error= " + mElNbrError +
                "\nDownloaded Size [KB]= " + webSize +
                "\nTermination Status= " + WebState;
              // The URL object is sent as its string form. mSessionTime is a Long widened to
              // double, and the element counts are Integers unboxed into putInt.
              map.putString("mUrl", mUrl.toString());
              map.putDouble("mSessionTime", mSessionTime);
              map.putInt("mElementNbr", mElementNbr);
              map.putInt("mElementNbrError", mElNbrError);
              map.putString("terminationStatus", WebState);
              map.putString("mApnStart", apnStart);
              map.putString("mBandLabelStart", bandLabelStart);
              map.putString("mOperatorNameStart", operatorNameStart);
              map.putString("mScoreAddress", mWebAdress);
              map.putString("mSIMslot1", simSlotLabel);
              map.putInt("mSIMslot", simSlot);
              map.putString("mTechnoStart", tachonoStart);
              map.putInt("mBandStart", bandStart);
              map.putInt("mCellIdStart", cellIdStart);
              map.putInt("mCIStart", ciStart);
              map.putInt("mCqiStart", cqiStart);
              map.putInt("mDistanceStart", distFromCellStart);
              map.putString("mDataStatusStart", dataStatusStart.name());
              map.putString("mNetStatusStart", netStatusStart.name());
              map.putInt("mEarfcnStart", earfcnStart);
              map.putInt("mEnbStart", enbIdStart);
              map.putInt("mLacStart", lacStartGsm);
              map.putInt("mPciStart", pciStart);
              map.putInt("mPscStart", pscStart);
              map.putInt("mRncStart", rncStart);
              map.putInt("mRssiStart", rssiStart);
              map.putDouble("mWebLat", mWebLatitude);
              map.putDouble("mWebLong", mWebLongitude);
              map.putInt("mSignalQualityStart", signalQualityStart);
              map.putInt("mSignalStrengthStart", signalStrengthStart);
              map.putDouble("mSnrStart", snrStart);
              map.putInt("mTacStart", tasStartUmts);
              //End data
              map.putString("mApnEnd", apnEnd);
              map.putString("mBandLabelEnd", bandLabelEnd);
              map.putString("mOperatorNameEnd", operatorNameEnd);
              map.putString("mTechnoEnd", tachonoEnd);
              map.putInt("mBandEnd", bandEnd);
              map.putInt("mCellIdEnd", cellIdEnd);
              map.putInt("mCIEnd", ciEnd);
              map.putInt("mCqiEnd", cqiEnd);
              map.putInt("mDistanceEnd", distFromCellEnd);
              map.putString("mDataStatusEnd", dataStatusEnd.name());
              map.putString("mNetStatusEnd", netStatusEnd.name());
              map.putInt("mEarfcnEnd", earfcnEnd);
              map.putInt("mEnbEnd", enbIdEnd);
              map.putInt("mLacEnd", lacEndGsm);
              map.putInt("mPciEnd", pciEnd);
              map.putInt("mPscEnd", pscEnd);
              map.putInt("mRncEnd", rncEnd);
              map.putInt("mRssiEnd", rssiEnd);
              map.putInt("mSignalQualityEnd", signalQualityEnd);
              map.putInt("mSignalStrengthEnd", signalStrengthEnd);
              map.putDouble("mSnrEnd", snrEnd);
              map.putInt("mTacEnd", tasLEndUmts);
              Boolean success = false;
              if (WebState.equalsIgnoreCase("Success"))
                success = true;
              else
                success = false;
              map.putBoolean("success", success);
              break;
            }
            case "VIDEO_STREAMING":
            {
              // Video steps add the video id, buffering and reproduction throughput, initial
              // buffering time, a quality label and three volumes, then the shared radio and SIM
              // keys.
              EQVideoKpi mTempKpi = (EQVideoKpi) pData;
              String mVideoId = mTempKpi.getVideoId();
              Double mThroughputMaxBuffering = mTempKpi.getThroughputMaxBuffering();
              Double mThroughputMaxReproduction = mTempKpi.getThroughputMaxReproduction();
              int videoQuality = mTempKpi.getVideoQuality();
              int mVideoState = mTempKpi.getTerminationCode();
              Long mInitBufferingTime = mTempKpi.getInitBufferingTime();
              long mRebufferingTime = mTempKpi.getRebufferingTime();
              int mBufferingCount = mTempKpi.getBufferingCount();

              //Get volume during Video streaming
              Long mVol = mTempKpi.getVideoKpiPart().getVolume();
              Long bufferVol = mTempKpi.getVideoKpiPart().getVolumeBuffering();
              Long ReProductVol = mTempKpi.getVideoKpiPart().getVolumeReproduction();
              //Get Radio Info at the beginning and end of the step
              String operatorNameStart = mTempKpi.getRadioInfoStart().getOperatorName();
              String apnStart = mTempKpi.getRadioInfoStart().getApn();
              String tachonoStart = mTempKpi.getRadioInfoStart().getNetworkTechnology().name();
              String bandLabelStart = mTempKpi.getRadioInfoStart().getBandLabel();
              int bandStart = mTempKpi.getRadioInfoStart().getBand();
              int earfcnStart = mTempKpi.getRadioInfoStart().getEarfcn();
              int enbIdStart = mTempKpi.getRadioInfoStart().getENodeB();
              int lacStartGsm = mTempKpi.getRadioInfoStart().getLac();
              int pciStart = mTempKpi.getRadioInfoStart().getPci();
              int rncStart = mTempKpi.getRadioInfoStart().getRnc();
              int pscStart = mTempKpi.getRadioInfoStart().getPsc();
              int tasStartUmts = mTempKpi.getRadioInfoStart().getLac();
              int cellIdStart = mTempKpi.getRadioInfoStart().getCellId();
              int ciStart = mTempKpi.getRadioInfoStart().getCi();
              int distFromCellStart = mTempKpi.getRadioInfoStart().getDistanceFromCell();
              int signalStrengthStart = mTempKpi.getRadioInfoStart().getServedSignal();
              int signalQualityStart = mTempKpi.getRadioInfoStart().getServedQuality();
              double snrStart = mTempKpi.getRadioInfoStart().getSnr();
              int rssiStart = mTempKpi.getRadioInfoStart().getRssi();
              int cqiStart = mTempKpi.getRadioInfoStart().getCqi();
              EQDataStatus dataStatusStart = mTempKpi.getRadioInfoStart().getDataState();
              EQNetworkStatus netStatusStart = mTempKpi.getRadioInfoStart().getNetState();
              //End
              String operatorNameEnd = mTempKpi.getRadioInfoEnd().getOperatorName();
              String apnEnd = mTempKpi.getRadioInfoEnd().getApn();
              String tachonoEnd = mTempKpi.getRadioInfoEnd().getNetworkTechnology().name();
              String bandLabelEnd = mTempKpi.getRadioInfoEnd().getBandLabel();
              int bandEnd = mTempKpi.getRadioInfoEnd().getBand();
              int earfcnEnd = mTempKpi.getRadioInfoEnd().getEarfcn();
              int enbIdEnd = mTempKpi.getRadioInfoEnd().getENodeB();
              int lacEndGsm = mTempKpi.getRadioInfoEnd().getLac();
              int pciEnd = mTempKpi.getRadioInfoEnd().getPci();
              int rncEnd = mTempKpi.getRadioInfoEnd().getRnc();
              int pscEnd = mTempKpi.getRadioInfoEnd().getPsc();
              int tasLEndUmts = mTempKpi.getRadioInfoEnd().getLac();
              int cellIdEnd = mTempKpi.getRadioInfoEnd().getCellId();
              int ciEnd = mTempKpi.getRadioInfoEnd().getCi();
              int distFromCellEnd = mTempKpi.getRadioInfoEnd().getDistanceFromCell();
              int signalStrengthEnd = mTempKpi.getRadioInfoEnd().getServedSignal();
              int signalQualityEnd = mTempKpi.getRadioInfoEnd().getServedQuality();
              double snrEnd = mTempKpi.getRadioInfoEnd().getSnr();
              int rssiEnd = mTempKpi.getRadioInfoEnd().getRssi();
              int cqiEnd = mTempKpi.getRadioInfoEnd().getCqi();
              EQDataStatus dataStatusEnd = mTempKpi.getRadioInfoEnd().getDataState();
              EQNetworkStatus netStatusEnd = mTempKpi.getRadioInfoEnd().getNetState();

              int simSlot = 999;
              if (mTempKpi.getSimInfos() != null && mTempKpi.getSimInfos().getSlotNumber() != null) {
                simSlot = mTempKpi.getSimInfos().getSlotNumber();
              }
              String simSlotLabel = "";
              switch (simSlot) {
                case 0:
                  simSlotLabel = "SIM Slot-1";
                  break;
                case 1:
                  simSlotLabel = "SIM Slot-2";
                  break;
                case 2:
                  simSlotLabel = "SIM Slot-3";
                  break;
                default:
                  simSlotLabel = "N/A";
                  break;
              }
              Double mVideoLatitude = 0.0;
              Double mVideoLongitude = 0.0;
              String mVideoAdress = "";
              if (mTempKpi.getLocation() != null) {
                mVideoLongitude = mTempKpi.getLocation().getLongitude();
                mVideoLatitude = mTempKpi.getLocation().getLatitude();
                mVideoAdress = mTempKpi.getLocation().getAddress();
              }

              String videoState = "";
              switch (mVideoState) {
                case 0:
                  videoState = "Unknown";
                  break;
                case 1:
                  videoState = "Success";
                  break;
                case 2:
                  videoState = "Failure";
                  break;
                case 3:
                  videoState = "Drop";
                  break;
                case 4:
                  videoState = "Timeout";
                  break;
                case 5:
                  videoState = "Canceled";
                  break;
                case -1:
                  videoState = "N/A";
                  break;
                default:
                  videoState = "-";
                  break;
              }
              String narratorVideoQualityState;
              // Quality codes 1 to 6 map to 240p, 360p, 480p, 720p, "1080" and 4K; 0 maps to
              // Unknown, -1 to N/A and any other code to "-". JavaScript receives the label, not
              // the code.
              switch (videoQuality) {
                case 0:
                  narratorVideoQualityState = "Unknown";
                  break;
                case 1:
                  narratorVideoQualityState = "240p";
                  break;
                case 2:
                  narratorVideoQualityState = "360p";
                  break;
                case 3:
                  narratorVideoQualityState = "480p";
                  break;
                case 4:
                  narratorVideoQualityState = "720p";
                  break;
                case 5:
                  narratorVideoQualityState = "1080";
                  break;
                case 6:
                  narratorVideoQualityState = "4K";
                  break;
                case -1:
                  narratorVideoQualityState = "N/A";
                  break;
                default:
                  narratorVideoQualityState = "-";
                  break;
              }

              String log = "==========Video Streaming Test==========" +
                "\nVideo ID= " + mVideoId +
                "\nBuffering Throughput Max= " + mThroughputMaxBuffering +
                "\nReproduction Throughput Max= " + mThroughputMaxReproduction +


                "\nInitial Buffering Time= " + mInitBufferingTime +
                "\nRebuffering Time= " + mRebufferingTime +
                "\nBuffering Count= " + mBufferingCount +
                "\nVideo Quality= " + narratorVideoQualityState +

                "\nVolume= " + mVol +
                "\nVolume Buffering= " + bufferVol +
                "\nVolume Reproduction= " + ReProductVol +

                "\nTermination Status= " + videoState;


              // This summary goes to logcat under the tag INFO-OCM only.
              Log.i("INFO-OCM", log);
              map.putString("mVidId", mVideoId);
              map.putDouble("mThpBufferMax", mThroughputMaxBuffering);
              map.putDouble("mThpReProductMax", mThroughputMaxReproduction);
              map.putDouble("mInitBufferTime", mInitBufferingTime);
              map.putString("mVideoQuality", narratorVideoQualityState);
              // Volumes are sent as strings via String.valueOf, so a missing value arrives as the
              // text "null" instead of breaking the event.
              map.putString("mVol", String.valueOf(mVol));
              map.putString("mBufferVol", String.valueOf(bufferVol));
              map.putString("mReProductVol", String.valueOf(ReProductVol));
              map.putString("terminationStatus", videoState);
              map.putString("mApnStart", apnStart);
              map.putString("mBandLabelStart", bandLabelStart);
              map.putString("mOperatorNameStart", operatorNameStart);
              map.putString("mVideoAddress", mVideoAdress);
              map.putString("mSIMslot1", simSlotLabel);
              map.putInt("mSIMslot", simSlot);
              map.putString("mTechnoStart", tachonoStart);
              map.putInt("mBandStart", bandStart);
              map.putInt("mCellIdStart", cellIdStart);
              map.putInt("mCIStart", ciStart);
              map.putInt("mCqiStart", cqiStart);
              map.putInt("mDistanceStart", distFromCellStart);
              map.putString("mDataStatusStart", dataStatusStart.name());
              map.putString("mNetStatusStart", netStatusStart.name());
              map.putInt("mEarfcnStart", earfcnStart);
              map.putInt("mEnbStart", enbIdStart);
              map.putInt("mLacStart", lacStartGsm);
              map.putInt("mPciStart", pciStart);
              map.putInt("mPscStart", pscStart);
              map.putInt("mRncStart", rncStart);
              map.putInt("mRssiStart", rssiStart);
              map.putDouble("mVideoLat", mVideoLatitude);
              map.putDouble("mVideoLong", mVideoLongitude);
              map.putInt("mSignalQualityStart", signalQualityStart);
              map.putInt("mSignalStrengthStart", signalStrengthStart);
              map.putDouble("mSnrStart", snrStart);
              map.putInt("mTacStart", tasStartUmts);
              //End data
              map.putString("mApnEnd", apnEnd);
              map.putString("mBandLabelEnd", bandLabelEnd);
              map.putString("mOperatorNameEnd", operatorNameEnd);
              map.putString("mTechnoEnd", tachonoEnd);
              map.putInt("mBandEnd", bandEnd);
              map.putInt("mCellIdEnd", cellIdEnd);
              map.putInt("mCIEnd", ciEnd);
              map.putInt("mCqiEnd", cqiEnd);
              map.putInt("mDistanceEnd", distFromCellEnd);
              map.putString("mDataStatusEnd", dataStatusEnd.name());
              map.putString("mNetStatusEnd", netStatusEnd.name());
              map.putInt("mEarfcnEnd", earfcnEnd);
              map.putInt("mEnbEnd", enbIdEnd);
              map.putInt("mLacEnd", lacEndGsm);
              map.putInt("mPciEnd", pciEnd);
              map.putInt("mPscEnd", pscEnd);
              map.putInt("mRncEnd", rncEnd);
              map.putInt("mRssiEnd", rssiEnd);
              map.putInt("mSignalQualityEnd", signalQualityEnd);
              map.putInt("mSignalStrengthEnd", signalStrengthEnd);
              map.putDouble("mSnrEnd", snrEnd);
              map.putInt("mTacEnd", tasLEndUmts);
              Boolean success = false;
              if (videoState.equalsIgnoreCase("Success"))
                success = true;
              else
                success = false;
              map.putBoolean("success", success);

              break;
            }
            case "SCORING":
            {
              // Scoring steps add the module id and its label, the mean opinion score, throughput,
              // minimum RTT and jitter. The address is sent under mScoreAddress.
              ScoringKpi mTempKpi = (ScoringKpi) pData;
              int mScoreModule = mTempKpi.getMscoreModule();
              Float mMos = mTempKpi.getMeanOpinionScore();
              Double mScoreMaxThpStr = mTempKpi.getMaxThroughput();
              Double mScoreAvgThpStr = mTempKpi.getAvgThroughput();

              //Retreive minLatency Info
              int mMinLatency = 0;
              if (mTempKpi.getRTTMinimum() != null) {
                mMinLatency = mTempKpi.getRTTMinimum();
              }

              //Retreive avgJitter Info
              int mScoreAvgJitterStr = 0;
              if (mTempKpi.getAverageJitter() != null) {
                mScoreAvgJitterStr = mTempKpi.getAverageJitter();
              }


              int mScoreState = mTempKpi.getTerminationCode();

              mTempKpi.getFormattedKpi();

              //Get Radio Info at the beginning and end of the step
              String operatorNameStart = mTempKpi.getRadioInfoStart().getOperatorName();
              String apnStart = mTempKpi.getRadioInfoStart().getApn();
              String tachonoStart = mTempKpi.getRadioInfoStart().getNetworkTechnology().name();
              String bandLabelStart = mTempKpi.getRadioInfoStart().getBandLabel();
              int bandStart = mTempKpi.getRadioInfoStart().getBand();
              int earfcnStart = mTempKpi.getRadioInfoStart().getEarfcn();
              int enbIdStart = mTempKpi.getRadioInfoStart().getENodeB();
              int lacStartGsm = mTempKpi.getRadioInfoStart().getLac();
              int pciStart = mTempKpi.getRadioInfoStart().getPci();
              int rncStart = mTempKpi.getRadioInfoStart().getRnc();
              int pscStart = mTempKpi.getRadioInfoStart().getPsc();
              int tasStartUmts = mTempKpi.getRadioInfoStart().getLac();
              int cellIdStart = mTempKpi.getRadioInfoStart().getCellId();
              int ciStart = mTempKpi.getRadioInfoStart().getCi();
              int distFromCellStart = mTempKpi.getRadioInfoStart().getDistanceFromCell();
              int signalStrengthStart = mTempKpi.getRadioInfoStart().getServedSignal();
              int signalQualityStart = mTempKpi.getRadioInfoStart().getServedQuality();
              double snrStart = mTempKpi.getRadioInfoStart().getSnr();
              int rssiStart = mTempKpi.getRadioInfoStart().getRssi();
              int cqiStart = mTempKpi.getRadioInfoStart().getCqi();
              EQDataStatus dataStatusStart = mTempKpi.getRadioInfoStart().getDataState();
              EQNetworkStatus netStatusStart = mTempKpi.getRadioInfoStart().getNetState();
              //End
              String operatorNameEnd = mTempKpi.getRadioInfoEnd().getOperatorName();
              String apnEnd = mTempKpi.getRadioInfoEnd().getApn();
              String tachonoEnd = mTempKpi.getRadioInfoEnd().getNetworkTechnology().name();
              String bandLabelEnd = mTempKpi.getRadioInfoEnd().getBandLabel();
              int bandEnd = mTempKpi.getRadioInfoEnd().getBand();
              int earfcnEnd = mTempKpi.getRadioInfoEnd().getEarfcn();
              int enbIdEnd = mTempKpi.getRadioInfoEnd().getENodeB();
              int lacEndGsm = mTempKpi.getRadioInfoEnd().getLac();
              int pciEnd = mTempKpi.getRadioInfoEnd().getPci();
              int rncEnd = mTempKpi.getRadioInfoEnd().getRnc();
              int pscEnd = mTempKpi.getRadioInfoEnd().getPsc();
              int tasLEndUmts = mTempKpi.getRadioInfoEnd().getLac();
              int cellIdEnd = mTempKpi.getRadioInfoEnd().getCellId();
              int ciEnd = mTempKpi.getRadioInfoEnd().getCi();
              int distFromCellEnd = mTempKpi.getRadioInfoEnd().getDistanceFromCell();
              int signalStrengthEnd = mTempKpi.getRadioInfoEnd().getServedSignal();
              int signalQualityEnd = mTempKpi.getRadioInfoEnd().getServedQuality();
              double snrEnd = mTempKpi.getRadioInfoEnd().getSnr();
              int rssiEnd = mTempKpi.getRadioInfoEnd().getRssi();
              int cqiEnd = mTempKpi.getRadioInfoEnd().getCqi();
              EQDataStatus dataStatusEnd = mTempKpi.getRadioInfoEnd().getDataState();
              EQNetworkStatus netStatusEnd = mTempKpi.getRadioInfoEnd().getNetState();

              int simSlot = 999;
              if (mTempKpi.getSimInfos() != null && mTempKpi.getSimInfos().getSlotNumber() != null) {
                simSlot = mTempKpi.getSimInfos().getSlotNumber();
              }
              String simSlotLabel = "";
              switch (simSlot) {
                case 0:
                  simSlotLabel = "SIM Slot-1";
                  break;
                case 1:
                  simSlotLabel = "SIM Slot-2";
                  break;
                case 2:
                  simSlotLabel = "SIM Slot-3";
                  break;
                default:
                  simSlotLabel = "N/A";
                  break;
              }

              Double mScoreLongitude = 0.0;
              Double mScoreLatitude = 0.0;
              String mScoreAdress = "";


              if (mTempKpi.getLocation() != null) {
                mScoreLongitude = mTempKpi.getLocation().getLongitude();
                mScoreLatitude = mTempKpi.getLocation().getLatitude();
                mScoreAdress = mTempKpi.getLocation().getAddress();
              }

              // Module ids 1 to 6 get a descriptive label; any other id leaves "Unknown". The raw
              // id is still sent under mScoreModule.
              String mScoreModuleLabel = "Unknown";
              switch (mScoreModule) {
                case 1:
                  mScoreModuleLabel = "Scoring Game (Customizable Scoring module)";
                  break;
                case 2:
                  mScoreModuleLabel = "Scoring VoIP/ VoLTE";
                  break;
                case 3:
                  mScoreModuleLabel = "Scoring Network";
                  break;
                case 4:
                  mScoreModuleLabel = "Scoring Video Streaming (Youtube - mHD Video)";
                  break;
                case 5:
                  mScoreModuleLabel = "Scoring Live TV (TV Streaming)";
                  break;
                case 6:
                  mScoreModuleLabel = "Scoring Web";
                  break;
              }

              // For unknown codes, the "-" comes from this initial value, since the default branch
              // here only breaks.
              String scoreState = "-";
              switch (mScoreState) {
                case 0:
                  scoreState = "Unknown";
                  break;
                case 1:
                  scoreState = "Success";
                  break;
                case 2:
                  scoreState = "Failure";
                  break;
                case 3:
                  scoreState = "Drop";
                  break;
                case 4:
                  scoreState = "Timeout";
                  break;
                case 5:
                  scoreState = "Canceled";
                  break;
                case -1:
                  scoreState = "N/A";
                  break;
                default:
                  break;
              }


              String log = "==========mScore Scoring Test==========" +
                "\nmScore Module ID= " + mScoreModule +
                "\nmScore Module Name= " + mScoreModuleLabel +
                "\nMean Opinion Score= " + mMos +
                "\nThroughput Maximum [Kbps]= " + mScoreMaxThpStr +
                "\nThroughput Average [Kbps]= " + mScoreAvgThpStr +
                "\nMinimum Latency [ms]= " + mMinLatency +
                "\nAverage Jitter [ms]= " + mScoreAvgJitterStr +
                "\nTermination Status= " + scoreState;

              map.putInt("mScoreModule", mScoreModule);
              // The Float mean opinion score is widened to double for putDouble.
              map.putDouble("mMos", mMos);
              map.putDouble("mScoreMaxThp", mScoreMaxThpStr);
              map.putDouble("mScoreAvgThp", mScoreAvgThpStr);
              map.putInt("mScoreMinLatency", mMinLatency);
              map.putInt("mScoreAvgJitter", mScoreAvgJitterStr);
              map.putString("mScoreModuleLabel", mScoreModuleLabel);
              map.putString("terminationStatus", scoreState);
              map.putString("mApnStart", apnStart);
              map.putString("mBandLabelStart", bandLabelStart);
              map.putString("mOperatorNameStart", operatorNameStart);
              map.putString("mScoreAddress", mScoreAdress);
              map.putString("mSIMslot1", simSlotLabel);
              map.putInt("mSIMslot", simSlot);
              map.putString("mTechnoStart", tachonoStart);
              map.putInt("mBandStart", bandStart);
              map.putInt("mCellIdStart", cellIdStart);
              map.putInt("mCIStart", ciStart);
              map.putInt("mCqiStart", cqiStart);
              map.putInt("mDistanceStart", distFromCellStart);
              map.putString("mDataStatusStart", dataStatusStart.name());
              map.putString("mNetStatusStart", netStatusStart.name());
              map.putInt("mEarfcnStart", earfcnStart);
              map.putInt("mEnbStart", enbIdStart);
              map.putInt("mLacStart", lacStartGsm);
              map.putInt("mPciStart", pciStart);
              map.putInt("mPscStart", pscStart);
              map.putInt("mRncStart", rncStart);
              map.putInt("mRssiStart", rssiStart);
              map.putDouble("mScoreLat", mScoreLatitude);
              map.putDouble("mScoreLong", mScoreLongitude);
              map.putInt("mSignalQualityStart", signalQualityStart);
              map.putInt("mSignalStrengthStart", signalStrengthStart);
              map.putDouble("mSnrStart", snrStart);
              map.putInt("mTacStart", tasStartUmts);
              //End data
              map.putString("mApnEnd", apnEnd);
              map.putString("mBandLabelEnd", bandLabelEnd);
              map.putString("mOperatorNameEnd", operatorNameEnd);
              map.putString("mTechnoEnd", tachonoEnd);
              map.putInt("mBandEnd", bandEnd);
              map.putInt("mCellIdEnd", cellIdEnd);
              map.putInt("mCIEnd", ciEnd);
              map.putInt("mCqiEnd", cqiEnd);
              map.putInt("mDistanceEnd", distFromCellEnd);
              map.putString("mDataStatusEnd", dataStatusEnd.name());
              map.putString("mNetStatusEnd", netStatusEnd.name());
              map.putInt("mEarfcnEnd", earfcnEnd);
              map.putInt("mEnbEnd", enbIdEnd);
              map.putInt("mLacEnd", lacEndGsm);
              map.putInt("mPciEnd", pciEnd);
              map.putInt("mPscEnd", pscEnd);
              map.putInt("mRncEnd", rncEnd);
              map.putInt("mRssiEnd", rssiEnd);
              map.putInt("mSignalQualityEnd", signalQualityEnd);
              map.putInt("mSignalStrengthEnd", signalStrengthEnd);
              map.putDouble("mSnrEnd", snrEnd);
              map.putInt("mTacEnd", tasLEndUmts);

              Boolean success = false;
              if (scoreState.equalsIgnoreCase("Success"))
                success = true;
              else
                success = false;
              map.putBoolean("success", success);

            }
          }
          // Emitted after the switch for every non-null result, whichever case ran.
          sendEvent(reactContext, "onStepFinished", map);
        }

      }

    }

  };

  /**
   * Starts the scenario at index scenario with the shared step listener, then registers shooter,
   * pause, coverage, scoring and throughput listeners on it. Progress arrives as
   * onShooterTransferProgress, onScoringTransferProgress and onThroughputTransferProgress events.
   * Failures to start are reported as onOcmFinished with success false. The index must be below
   * the scenario count, which getOnClickOcm checks before calling.
   */
  @ReactMethod
  public void getOnClickShooterStepDetail(int scenario) {
    if (mCoreClient != null && mCoreClient.isConnected()) {
      // Key 900 yields the on-click test manager.
      EQOnClickManager manager = (EQOnClickManager) mCoreClient.getManager(900);
      final List<EQOnClickScenario> list = manager.getScenariosAvailable();
      Log.d("INFO", "Scenarion size ::" + list.size());
      if (list.size() > 0) {
        final EQOnClickScenario script = list.get(scenario);
        indexOfmScript = 0;
        // Writes each available scenario to logcat and stdout. indexOfmScript is the counter and
        // ends equal to the list size.
        while (indexOfmScript < list.size()) {
          Log.i("INFO", "EQOnClickScenario::");
          System.out.println("************************************************************************" + list.get(indexOfmScript));
          indexOfmScript = indexOfmScript + 1;
        }
        if (script != null) {
          // The type-specific listeners are registered after start() returns, all on the same
          // shared listener object.
          script.start(mOnClickStepListener);
          EQOnClickShooterStepListener shooterListener = new EQOnClickShooterStepListener() {
            @Override
            public void onShooterServerSelectionStarted(@NonNull final EQOnClickShooterStepDetail pStepDetail) {

            }

            @Override
            public void onShooterSelectedURL(@NonNull final EQNetworkDetailedGeneration pDetailedGeneration, @NonNull final EQOnClickShooterStepDetail pStepDetail, @Nullable final URL pURL, final int pServerSelectionStatus) {

            }

            @Override
            public void onShooterTransferProgress(final int pPercent, final long pBytesTransferred, final long pActivityTime) {
              WritableMap map = Arguments.createMap();
              // Throughput is 8 times the bytes divided by the activity time, in integer
              // arithmetic, so the result is truncated. Example: 125,000 bytes over an activity
              // time of 1,000 gives 8 × 125,000 / 1,000 = 1,000. The rate is sent as a string
              // together with the raw byte count and time.
              long throughput = 8L * pBytesTransferred / (pActivityTime);
              map.putInt("percent", pPercent);
              map.putString("byteTransferred", String.valueOf(pBytesTransferred));
              map.putString("activityTime", String.valueOf(pActivityTime));
              map.putString("status", "in progress");
              map.putString("mThroughputShooter", String.valueOf(throughput));
              Log.d("INFO", pPercent + " " + pBytesTransferred + " " + pActivityTime);

              sendEvent(reactContext, "onShooterTransferProgress", map);

            }

            @Override
            public void onShooterTransferFinished() {
              // Completion reuses the onShooterTransferProgress event; JavaScript sees status
              // completed and no numbers.
              Log.d("INFO", "ocm completed");

              WritableMap map = Arguments.createMap();
              map.putString("status", "completed");
              sendEvent(reactContext, "onShooterTransferProgress", map);
            }

          };

          EQOnClickPauseStepListener pauseListener = new EQOnClickPauseStepListener() {
            @Override
            public void onPauseProgress(final int pPercent) {
              Log.d("INFO", pPercent + " :::pause");
            }
          };
          mOnClickStepListener.registerPauseEventListener(pauseListener);

          EQOnClickCoverageStepListener coverageListener = new EQOnClickCoverageStepListener() {

            public void onLocationServiceReady() {
              Log.d("INFO", "coverage service");
            }

          };


          // define listener for scoring
          EQOnClickScoringStepListener scoringListener = new EQOnClickScoringStepListener() {

            public void onScoringTransferProgress(@NonNull final EQOnClickScoringStepDetail pStepDetail, final int pPercent, final long pBytesTransferred, final long pActivityTime) {

              // Scoring progress sends a nested step-detail map with bit rates, port, socket
              // count, timeout, volume as a string and direction. A null module id is sent as 0.
              // Throughput follows the same 8 × bytes / time rule as the shooter listener.
              WritableMap map = Arguments.createMap();
              WritableMap stepDetail = Arguments.createMap();
              long throughput = 8L * pBytesTransferred / (pActivityTime);
              stepDetail.putInt("constantBitRate", pStepDetail.getConstantBitRate());
              stepDetail.putInt("msCoreModule", pStepDetail.getMscoreModule() != null ? pStepDetail.getMscoreModule() : 0);

              stepDetail.putInt("port", pStepDetail.getPort());

              stepDetail.putInt("socketNumber", pStepDetail.getSocketsNumber());
              stepDetail.putInt("timeoutInMilliseconds", pStepDetail.getTimeoutInMilliseconds());
              stepDetail.putInt("variableBitRate", pStepDetail.getVariableBitRate());
              stepDetail.putInt("variableBitRatePercentage", pStepDetail.getVariableBitRatePercentage());
              stepDetail.putString("volumeInBytes", String.valueOf(pStepDetail.getVolumeInBytes()));
              stepDetail.putBoolean("isDownload", pStepDetail.isDownload());

              map.putInt("i", pPercent);
              map.putString("l1", String.valueOf(pActivityTime));
              map.putString("l", String.valueOf(pBytesTransferred));
              map.putString("mThroughputScoring", String.valueOf(throughput));
              map.putMap("l1", stepDetail);
              map.putString("status", "in progress");
              sendEvent(reactContext, "onScoringTransferProgress", map);

            }

            @Override
            public void onScoringTransferFinished() {
            }

            @Override
            public void onScoringServerSelectionStarted(@NonNull final EQOnClickScoringStepDetail pStepDetail) {
            }

            @Override
            public void onScoringSelectedURL(@NonNull final EQNetworkDetailedGeneration pDetailedGeneration, @NonNull final EQOnClickScoringStepDetail pStepDetail, @Nullable final URL pURL, final int pServerSelectionStatus) {

            }

          };

          // define listener for throughput
          EQOnClickThroughputStepListener throughputListener = new EQOnClickThroughputStepListener() {

            // Throughput steps report progress under onThroughputTransferProgress, with the
            // computed rate under mThroughputHttp. The other throughput callbacks are left empty.
            public void onTransferProgress(int pPercent, long pBytesTransferred, long pActivityTime) {
              WritableMap map = Arguments.createMap();
              long throughput = 8L * pBytesTransferred / (pActivityTime);
              map.putInt("percent", pPercent);
              map.putString("byteTransferred", String.valueOf(pBytesTransferred));
              map.putString("activityTime", String.valueOf(pActivityTime));

              map.putString("mThroughputHttp", String.valueOf(throughput));
              map.putString("status", "in progress");
              sendEvent(reactContext, "onThroughputTransferProgress", map);
            }

            public void onLatencyUpdate(int pLatencyRTT) {
            }

            public void onTransferFinished() {
            }

            public void onTransferStart(long fileSize) {
            }

            public void onSelectedFileToTransfer(@NonNull EQNetworkDetailedGeneration detailedGeneration, @NonNull EQOnClickThroughputStepDetailTechnology stepDetail) {
            }
          };

          mOnClickStepListener.registerThroughputEventListener(throughputListener);

          mOnClickStepListener.registerScoringEventListener(scoringListener);

          mOnClickStepListener.registerCoverageEventListener(coverageListener);

          mOnClickStepListener.registerPauseEventListener(pauseListener);

          mOnClickStepListener.registerShooterEventListener(shooterListener);

        } else {
          // A null scenario and an empty list both report onOcmFinished with status failed and the
          // no-scenario message.
          WritableMap map = Arguments.createMap();
          map.putBoolean("success", false);
          map.putString("status", "failed");
          map.putString("message", "There is no test scenario available!");
          sendEvent(reactContext, "onOcmFinished", map);
        }
      } else {
        WritableMap map = Arguments.createMap();
        map.putBoolean("success", false);
        map.putString("status", "failed");
        map.putString("message", "There is no test scenario available!");
        sendEvent(reactContext, "onOcmFinished", map);


      }
    } else {
      // Without a connected client, the failure arrives as an onOcmFinished event, because this
      // method has no promise to resolve.
      WritableMap map = Arguments.createMap();
      map.putBoolean("success", false);
      map.putString("status", "failed");
      map.putString("message", "not connected to sdk");

      sendEvent(reactContext, "onOcmFinished", map);
    }
  }

  /**
   * Emits a named event to JavaScript through RCTDeviceEventEmitter, where a DeviceEventEmitter or
   * NativeEventEmitter subscription receives it. When the bridge has no active catalyst instance,
   * such as before JavaScript loads or after teardown, the event is dropped without error.
   */
  public static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
    if (!reactContext.hasActiveCatalystInstance()) {
      return;
    }

    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
  }

  /**
   * Holds the most recently started worker thread. getOnClickOcm assigns it and may overwrite it
   * with a nested thread.
   */
  Thread thread = null;

  /**
   * Runs a scenario chosen by index. A worker thread posts the work to the UI thread, which checks
   * the client and the scenario list. Scenarios containing a VIDEO_STREAMING or WEB step are
   * handed to OcmActivity; the rest start here through getOnClickShooterStepDetail.
   */
  @ReactMethod
  public void getOnClickOcm(final int scenarioIdx) {
    thread = new Thread() {
      @Override
      public void run() {
        synchronized (this) {
          UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

              if (mCoreClient != null && mCoreClient.isConnected()) {
                EQOnClickManager manager = (EQOnClickManager) mCoreClient.getManager(900);
                final List<EQOnClickScenario> list = manager.getScenariosAvailable();
                Log.d("INFO", "Scenarion size ::" + list.size());
                if (list.size() > 0) {

                  // An index at or beyond the list size does nothing and emits no event.
                  if (scenarioIdx < list.size()) {
                    final EQOnClickScenario script = list.get(scenarioIdx);
                    boolean webContent = false;
                    // Scans every step; a single web or video step is enough to route the whole
                    // scenario to the activity.
                    for (int stepPos = 0; stepPos < script.getSteps().size(); stepPos++) {
                      final EQOnClickStepDetail stepDetail = script.getSteps().get(stepPos);
                      EQService service = stepDetail.getService();
                      // valueOf with a literal name returns the same constant each time, so ==
                      // compares enum identity here.
                      if (service == EQService.valueOf("VIDEO_STREAMING") || service == EQService.valueOf("WEB")) {
                        webContent = true;
                      }
                    }
                    if (webContent) {
                      thread = new Thread() {
                        @Override
                        public void run() {
                          synchronized (this) {
                            UiThreadUtil.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                Context context = getReactApplicationContext();
                                Log.d("INFO", "pre intent ::");
                                Intent intent = new Intent(context, OcmActivity.class);
                                // Starting an activity from the application context rather than
                                // from an activity requires FLAG_ACTIVITY_NEW_TASK; without it the
                                // platform throws.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // OcmActivity receives the scenario index as an int extra under
                                // "scenario".
                                intent.putExtra("scenario", scenarioIdx);
                                Log.d("INFO", "pre intent1 ::");


                                context.startActivity(intent);

                              }
                            });
                          }
                        }
                      };
                      thread.start();
                    } else {

                      // This call runs on the UI thread, so the scenario start and listener
                      // registration happen there.
                      getOnClickShooterStepDetail(scenarioIdx);
                    }
                  }
                } else {
                  WritableMap map = Arguments.createMap();
                  map.putBoolean("success", false);
                  map.putString("status", "failed");
                  map.putString("message", "There is no test scenario available!");
                  sendEvent(reactContext, "onOcmFinished", map);
                }
              } else {
                WritableMap map = Arguments.createMap();
                map.putBoolean("success", false);
                map.putString("status", "failed");
                map.putString("message", "not connected to sdk");

                sendEvent(reactContext, "onOcmFinished", map);
              }

            }
          });
        }
      }
    };
    thread.start();
  }

  /**
   * Asks the on-click manager to release all test resources and resolves success true after the
   * call. A missing client or manager gives success false with the not-connected message. The two
   * methods below do the same for web and video resources only.
   */
  @ReactMethod
  public void releaseResource(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQOnClickManager manager = (EQOnClickManager) mCoreClient.
        getManager(900);

      if (manager != null) {
        manager.releaseResources();
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void releaseWebResource(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQOnClickManager manager = (EQOnClickManager) mCoreClient.
        getManager(900);

      if (manager != null) {
        manager.releaseWebResources();
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void releaseVideoResource(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQOnClickManager manager = (EQOnClickManager) mCoreClient.
        getManager(900);

      if (manager != null) {
        manager.releaseVideoResources();
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Reads radio, network technology and location live data with three separate SDK calls and
   * flattens them into a liveData map. Location keys appear only when a location is available, and
   * technologyCarrier is null when the technology is missing. The band label goes out under the
   * key brandLabel.
   */
  @ReactMethod
  public void getEQLiveData(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQAgentInformationManager manager = (EQAgentInformationManager) (mCoreClient.
        getManager(100));

      if (manager != null) {
        EQLiveData liveData = manager.getCurrentConditions(new EQLiveDataEnum[]{EQLiveDataEnum.RADIO});
        EQLiveData liveDataTech = manager.getCurrentConditions(new EQLiveDataEnum[]{EQLiveDataEnum.NETWORK_TECHNOLOGY});
        EQLiveData liveDataLocation = manager.getCurrentConditions(new EQLiveDataEnum[]{EQLiveDataEnum.LOCATION});

        WritableMap radioInfo = new WritableNativeMap();

        radioInfo.putString("operatorName", liveData.getRadio().getOperatorName());
        radioInfo.putString("technologyCarrier", liveDataTech.getNetworkTechnology() != null ? liveDataTech.getNetworkTechnology().name() : null);
        radioInfo.putString("dataConnectionStatus", liveData.getRadio().getDataStatus().name());
        radioInfo.putString("networkConnectionStatus", liveData.getRadio().getNetworkStatus().name());
        radioInfo.putString("networkTechnology", liveData.getRadio().getNetworkTechnology().name());
        radioInfo.putString("brandLabel", liveData.getRadio().getBandLabel());
        radioInfo.putInt("lac", liveData.getRadio().getLac());
        radioInfo.putInt("cellId", liveData.getRadio().getCellId());
        radioInfo.putInt("eNodeBId", liveData.getRadio().getENodeB());
        radioInfo.putInt("tac", liveData.getRadio().getTac());
        radioInfo.putInt("servedSignal", liveData.getRadio().getServedSignal());
        radioInfo.putInt("signalQuality", liveData.getRadio().getServedQuality());
        if (liveDataLocation.getLocation() != null) {
          radioInfo.putDouble("longitude", liveDataLocation.getLocation().getLongitude());
          radioInfo.putDouble("latitude", liveDataLocation.getLocation().getLatitude());
          radioInfo.putString("address", liveDataLocation.getLocation().getAddress());
        }
        radioInfo.putDouble("snr", liveData.getRadio().getSnr());
        radioInfo.putDouble("snr", liveData.getRadio().getSnr());
        radioInfo.putInt("band", liveData.getRadio().getBand());

        map.putMap("liveData", radioInfo);
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "sdk is not connected yet");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Survey state shared by startSurvey, sendAnswerAndNext, formatAnswerList and sendTicket. One
   * survey runs at a time per module instance, and a new startSurvey overwrites it.
   */
  Questionnaire mSurvey;
  /**
   * Last ticket built by sendTicket; it is reassigned on each attempt.
   */
  public Ticket mNewTicket;
  Question currentQuestion;
  List<Answer> currentAnswer;
  /**
   * Ticket position; initNewTicket or startSurvey sets it, and sendTicket requires it.
   */
  Position position;
  /**
   * Question and answer pairs in the order they were answered. The list is cleared when a survey
   * starts and after a ticket is created successfully, so a failed send keeps the answers for a
   * retry.
   */
  public List<QuestionAnswer> mHistory = new ArrayList<>();

  /**
   * Resets the survey state and fixes the ticket position. Coordinates passed as strings take
   * priority; otherwise the SDK's live location is used, then the device's last known location. In
   * that last fallback the promise resolves success false even when a position was found.
   */
  @ReactMethod
  public void initNewTicket(String longitude, String latitude, String address, String issueDate, final Promise promise) throws ParseException {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      final EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));
      if (ticketManager != null) {
        // With these cleared, sendAnswerAndNext answers "start survey first" until startSurvey
        // runs again.
        mSurvey = null;
        currentQuestion = null;
        currentAnswer = null;

        Log.d("TIKET-lOG", "ksini init");

        // Both strings must parse as numbers or Double.parseDouble throws NumberFormatException.
        // The builder takes latitude first, an accuracy of 1, and only the street address.
        if (longitude != null && latitude != null) {
          position = new Position.Builder(Double.parseDouble(latitude), Double.parseDouble(longitude), 1).withAddress(address, null, null, null).build();

          map.putBoolean("success", true);
          promise.resolve(map);
        } else {
          EQAgentInformationManager manager = (EQAgentInformationManager) (mCoreClient.
            getManager(100));
          EQLocation location = manager.getCurrentConditions(new EQLiveDataEnum[]{EQLiveDataEnum.LOCATION}).getLocation();

          if (location != null) {
            Log.d("TIKET-lOG", location.getLatitude() + " - " + location.getLongitude());

            final EQTicketLocation ticketLocation = new EQTicketLocation(location.getLatitude(), location.getLongitude(), null);
            // The SDK accuracy is narrowed to float for the builder, and this position carries no
            // address.
            position = new Position.Builder(location.getLatitude(), location.getLongitude(), (float) location.getAccuracy()).build();
            map.putBoolean("success", true);
            promise.resolve(map);
          } else {
            // Last resort is the best last-known fix from the device; if none exists, position
            // keeps its previous value.
            Location locationWithPermission = getLocationWithCheckNetworkAndGPS(reactContext);
            if (locationWithPermission != null) {
              Log.d("TIKET-lOG", locationWithPermission.getLatitude() + " - " + locationWithPermission.getLongitude());
              position = new Position.Builder(
                locationWithPermission.getLatitude(),
                locationWithPermission.getLongitude(),
                locationWithPermission.getAccuracy()).build();
            }
            map.putBoolean("success", false);
            promise.resolve(map);
          }
        }
      } else {
        map.putBoolean("success", false);
        map.putString("message", "ticket module is not active");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Returns the more accurate of the last known GPS and network fixes, or whichever one exists, or
   * null. getAccuracy is a radius in meters, so the smaller value wins: GPS at 20 and network at
   * 50 returns the GPS fix. No new fix is requested.
   */
  public static Location getLocationWithCheckNetworkAndGPS(Context mContext) {
    //get location

    LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    // The early null return happens only when GPS is enabled and neither location permission is
    // granted.
    if (isGPSEnabled
      && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
      && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    Location netLocation = null;
    // The network fix is read only when that provider is enabled.
    if (isNetworkEnabled)
      netLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    if (gpsLocation != null && netLocation != null) {
      if (gpsLocation.getAccuracy() > netLocation.getAccuracy())
        return netLocation;
      else
        return gpsLocation;
    } else if (gpsLocation != null)
      return gpsLocation;
    else if (netLocation != null)
      return netLocation;
    else
      return null;
  }

  /**
   * Loads the questionnaire and fixes the position from the same sources, in the same order, as
   * initNewTicket. It then clears the history and resolves the survey id with the first question
   * and its formatted answers. Unlike initNewTicket, an SDK location here also carries address,
   * city and zip, and the promise resolves success true whichever source was used.
   */
  @ReactMethod
  public void startSurvey(String longitude, String latitude, String address, final Promise promise) {

    WritableMap map = new WritableNativeMap();

    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager tManager = (EQTicketManager) (mCoreClient.
        getManager(800));
      if (tManager != null) {
        mSurvey = tManager.getQuestionnaire();


        if (mSurvey != null) {
          if (longitude != null && latitude != null) {
            position = new Position.Builder(Double.parseDouble(latitude), Double.parseDouble(longitude), 1).withAddress(address, null, null, null).build();

          } else {
            EQAgentInformationManager manager = (EQAgentInformationManager) (mCoreClient.getManager(100));
            EQLocation location = manager.getCurrentConditions(new EQLiveDataEnum[]{EQLiveDataEnum.LOCATION}).getLocation();

            if (location != null) {
              Log.d("TIKET-lOG", location.getLatitude() + " - " + location.getLongitude());

              final EQTicketLocation ticketLocation = new EQTicketLocation(location.getLatitude(), location.getLongitude(), null);
              position = new Position.Builder(location.getLatitude(), location.getLongitude(), (float) location.getAccuracy()).withAddress(location.getAddress(), location.getCity(), location.getZipCode(), null).build();
            } else {
              Location locationWithPermission = getLocationWithCheckNetworkAndGPS(reactContext);
              if (locationWithPermission != null) {
                Log.d("TIKET-lOG", locationWithPermission.getLatitude() + " - " + locationWithPermission.getLongitude());
                position = new Position.Builder(
                  locationWithPermission.getLatitude(),
                  locationWithPermission.getLongitude(),
                  locationWithPermission.getAccuracy()).build();
              }
            }
          }
          // Clears answers from any earlier survey before the first question is set.
          mHistory.clear();
          currentQuestion = mSurvey.getFirstQuestion();
          // currentAnswer must be set before formatAnswerList runs, because that method reads it
          // to build the answer array.
          currentAnswer = currentQuestion.getAnswers();
          map.putBoolean("success", true);
          map.putInt("surveyId", mSurvey.getIdentifier());
          WritableMap question = new WritableNativeMap();
          question.putInt("id", currentQuestion.getIdentifier());
          question.putString("label", currentQuestion.getLabel());
          question.putArray("answerList", formatAnswerList());
          map.putMap("question", question);
          promise.resolve(map);

        } else {
          map.putBoolean("success", false);
          map.putString("message", "failed to get questionnaire");
          promise.resolve(map);
        }
      } else {
        map.putBoolean("success", false);
        map.putString("message", "failed to get questionnaire");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }

  }

  /**
   * Records an answer to the current question and moves on. When the first answer is free text,
   * that answer is used with its label replaced by freeText, and answerIdx is ignored. Otherwise
   * answerIdx picks from the last answer list sent. Example: answers [A → Q2, B → none] with
   * answerIdx 1 store (Q, B) and resolve finished true; currentQuestion stays on Q, so sendTicket
   * passes its check.
   */
  @ReactMethod
  public void sendAnswerAndNext(Integer answerIdx, String freeText, final Promise promise) {
    WritableMap map = new WritableNativeMap();

    if (mCoreClient != null && mCoreClient.isConnected()) {
      if (currentQuestion != null) {
        Answer answer = null;
        Answer answerCopy = null; // in case of the first Answer is freeText
        if (currentQuestion.getAnswers().get(0).isFreeText()) {
          answer = currentQuestion.getAnswers().get(0);
          // withLabel yields the answer with the typed text for the history, while the next
          // question is still taken from the original answer.
          answerCopy = answer.withLabel(freeText);
          mHistory.add(new QuestionAnswer(currentQuestion, answerCopy));
        } else {
          // answerIdx must be a valid index into the answerList last returned, or get throws.
          answer = currentAnswer.get(answerIdx);
          mHistory.add(new QuestionAnswer(currentQuestion, answer));
        }
        Question nextQuestion = answer.getNextQuestion();
        if (nextQuestion != null) {
          currentQuestion = nextQuestion;
          currentAnswer = currentQuestion.getAnswers();
          map.putBoolean("success", true);
          WritableMap question = new WritableNativeMap();
          question.putInt("id", currentQuestion.getIdentifier());
          question.putString("label", currentQuestion.getLabel());
          question.putArray("answerList", formatAnswerList());
          map.putMap("question", question);
          map.putBoolean("finished", false);
          promise.resolve(map);
        } else {
          map.putBoolean("success", true);
          // On the last answer, no question data is returned; JavaScript should call sendTicket
          // next.
          map.putBoolean("finished", true);
          promise.resolve(map);
        }

      } else {
        map.putBoolean("success", false);
        map.putString("message", "start survey first");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }


  /**
   * Builds a ticket from the survey, the recorded answers, the position and the custom int, double
   * and string arrays, then submits it. The promise resolves once the ticket manager reports
   * success or failure. startSurvey must have run and a position must be set; null arrays become
   * empty lists.
   */
  @ReactMethod
  public void sendTicket(ReadableArray customInts, ReadableArray customDoubles, ReadableArray customStrings, final Promise promise) {
    WritableMap map = new WritableNativeMap(); // Use this to return response
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager tManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (mSurvey != null) {
        if (currentQuestion != null && position != null) {
          // The issue date is the moment of sending, not the date passed to initNewTicket.
          Calendar calendar = GregorianCalendar.getInstance();

          List<String> listString = new ArrayList<>();
          List<Integer> listInt = new ArrayList<>();
          List<Double> listDouble = new ArrayList<>();
          if (customStrings != null) {
            int sz = customStrings.size();
            for (int i = 0; i < sz; i++)
              listString.add(customStrings.getString(i));
          }
          if (customDoubles != null) {
            int sz = customDoubles.size();
            for (int i = 0; i < sz; i++)
              listDouble.add(customDoubles.getDouble(i));
          }

          if (customInts != null) {
            int sz = customInts.size();
            for (int i = 0; i < sz; i++)
              listInt.add(customInts.getInt(i));
          }

          // Exceptions thrown synchronously while building or submitting the ticket resolve
          // success false with the exception message instead of rejecting.
          try {
            mNewTicket = new Ticket(
              calendar.getTime(),
              mSurvey,
              mHistory,
              position,
              listInt,
              listDouble,
              listString);
            tManager.createTicket(mNewTicket, new EQTicketManagerCompletionCallback() {
              @Override
              public void onSuccess() {
                // History is cleared only on success, so a failed send can be retried with the
                // same answers.
                mHistory.clear();
                System.out.println("success ==================================== >>>>>>>>>>>>>>>>>>>>>>>");
                map.putString("message", "success");
                map.putBoolean("success", true);

                promise.resolve(map);
              }

              @Override
              public void onFailure(@NonNull EQError eqError) {
                map.putBoolean("success", false);
                promise.resolve(map);
                System.out.println("error ==================================== >>>>>>>>>>>>>>>>>>>>>>>" + eqError.getErrorMessage());

              }
            });
          } catch (Exception e) {
            map.putBoolean("success", false);
            System.out.println("error ==================================== >>>>>>>>>>>>>>>>>>>>>>>" + e.getMessage());

            map.putString("message", e.getMessage());
            promise.resolve(map);
          }
        } else {
          map.putBoolean("success", false);
          map.putString("message", "answer question first");
          promise.resolve(map);
        }
      } else {
        map.putBoolean("success", false);
        map.putString("message", "start survey first");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }


  /**
   * Builds the answer array that JavaScript shows for currentQuestion. isFreeText comes from the
   * first answer and applies to every entry, matching how sendAnswerAndNext decides. index is the
   * value to pass back as answerIdx. currentAnswer and currentQuestion must both be set.
   */
  public WritableArray formatAnswerList() {

    WritableArray answerList = new WritableNativeArray();
    for (int i = 0; i < currentAnswer.size(); i++) {
      Answer answer = currentAnswer.get(i);
      WritableNativeMap writableMap = new WritableNativeMap();
      if (currentQuestion.getAnswers().get(0).isFreeText()) {
        writableMap.putBoolean("isFreeText", true);
      } else {
        writableMap.putBoolean("isFreeText", false);
      }

      writableMap.putString("label", answer.getLabel());
      // hasNextQuestion false means that choosing this answer ends the survey.
      writableMap.putBoolean("hasNextQuestion", answer.getNextQuestion() != null);
      writableMap.putInt("index", i);
      writableMap.putString("exitMessage", answer.getExitMessage());

      answerList.pushMap(writableMap);
    }
    return answerList;
  }

  /**
   * Resolves whether the ticket service is activated, under enabled. A missing ticket manager
   * gives enabled false and success false. The two methods below follow the same pattern for
   * answer mode and the show-status flag.
   */
  @ReactMethod
  public void isTicketServiceEnabled(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (ticketManager != null) {
        map.putBoolean("enabled", ticketManager.isServiceActivated());
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("enabled", false);
        map.putBoolean("success", false);
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void isAnswerModeEnabled(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (ticketManager != null) {
        map.putBoolean("enabled", ticketManager.isAnswerModeEnabled());
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("enabled", false);
        map.putBoolean("success", false);
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  @ReactMethod
  public void isShowStatus(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (ticketManager != null) {
        map.putBoolean("isShowStatus", ticketManager.isShowStatus());
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("enabled", false);
        map.putBoolean("success", false);
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Looks up one stored ticket by id and returns it through formatTicket. An unknown id resolves
   * success false with a message naming the id.
   */
  @ReactMethod
  public void getTicketById(final String idTicket, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (ticketManager != null) {
        DatabaseTicket ticket = ticketManager.getTicket(idTicket);
        if (ticket != null) {
          map.putMap("ticket", formatTicket(ticket));
          map.putBoolean("success", true);
          promise.resolve(map);
        } else {
          map.putBoolean("success", false);
          map.putString("message", "ticket with id:" + idTicket + " cannot be found");
          promise.resolve(map);
        }
      } else {
        map.putBoolean("success", false);
        map.putString("message", "ticket module is not active");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }


  /**
   * The ticket is looked up first because deletion takes the ticket object. The promise then
   * resolves from the manager's completion callback.
   */
  @ReactMethod
  public void deleteTicket(String idTicket, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (ticketManager != null) {
        DatabaseTicket ticket = ticketManager.getTicket(idTicket);
        if (ticket != null) {
          ticketManager.deleteTicket(ticket, new EQTicketManagerCompletionCallback() {
            @Override
            public void onSuccess() {
              map.putBoolean("success", true);
              promise.resolve(map);
            }

            @Override
            public void onFailure(@NonNull EQError eqError) {
              map.putBoolean("success", false);
              map.putString("message", eqError.getErrorMessage());
              promise.resolve(map);
            }
          });
        } else {
          map.putBoolean("success", false);
          map.putString("message", "ticket with id:" + idTicket + " cannot be found");
          promise.resolve(map);
        }
      } else {
        map.putBoolean("success", false);
        map.putString("message", "ticket module is not active");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Returns every stored ticket, each formatted by formatTicket. An empty list resolves success
   * false with "no ticket found", so JavaScript should treat that message as an empty result
   * rather than a failure.
   */
  @ReactMethod
  public void getTickets(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient == null || !mCoreClient.isConnected()) {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
      return;
    }
    EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
      getManager(800));
    if (ticketManager != null) {
      List<DatabaseTicket> ticketList = ticketManager.getTickets();
      if (ticketList.size() > 0) {
        WritableArray ticketArray = new WritableNativeArray();
        for (int i = 0; i < ticketList.size(); i++) {
          WritableMap ticket = formatTicket(ticketList.get(i));
          ticketArray.pushMap(ticket);

        }
        map.putArray("tickets", ticketArray);
        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "no ticket found");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "ticket module is not active");
      promise.resolve(map);
    }
  }


  /**
   * Adds a message to the ticket with the given id. The promise resolves from the manager's
   * completion callback, carrying the error message on failure.
   */
  @ReactMethod
  public void addNewMessage(String idTicket, String message, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (ticketManager != null) {
        DatabaseTicket ticket = ticketManager.getTicket(idTicket);

        if (ticket != null) {
          ticketManager.addMessage(message, ticket, new EQTicketManagerCompletionCallback() {
            @Override
            public void onSuccess() {
              map.putBoolean("success", true);
              promise.resolve(map);
            }

            @Override
            public void onFailure(@NonNull EQError eqError) {
              map.putBoolean("success", false);
              map.putString("message", eqError.getErrorMessage());
              promise.resolve(map);
            }
          });
        } else {
          map.putBoolean("success", false);
          map.putString("message", "ticket with id:" + idTicket + " cannot be found");
          promise.resolve(map);
        }
      } else {
        map.putBoolean("success", false);
        map.putString("message", "ticket module is not active");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }


  /**
   * Flattens a stored ticket into a bridge map. Position fields, the status name and both dates
   * are always present, with dates as their toString text. The answers array and the message list
   * are added only when non-empty, so JavaScript must allow those keys to be missing.
   */
  public WritableNativeMap formatTicket(DatabaseTicket ticket) {
    WritableNativeMap ticket_returned = new WritableNativeMap();
    ticket_returned.putString("id", ticket.getIdentifier());
    ticket_returned.putString("status", ticket.getStatus().name());
    ticket_returned.putDouble("latitude", ticket.getPosition().getLatitude());
    ticket_returned.putDouble("longitude", ticket.getPosition().getLongitude());
    ticket_returned.putString("address", ticket.getPosition().getAddress());
    ticket_returned.putString("issueDate", ticket.getIssueDate().toString());
    ticket_returned.putString("creationDate", ticket.getCreationDate().toString());


    // answer question
    if (ticket.getAnswers() != null && ticket.getAnswers().size() > 0) {
      WritableArray mArrayQuestion = new WritableNativeArray();
      List<DatabaseAnswer> answer = ticket.getAnswers();
      for (int i = 0; i < answer.size(); i++) {
        WritableNativeMap answerItem = new WritableNativeMap();
        DatabaseAnswer answerObj = answer.get(i);
        answerItem.putString("answerLabel", answerObj.getAnswerLabel());
        answerItem.putString("questionLabel", answerObj.getQuestionLabel());
        mArrayQuestion.pushMap(answerItem);
      }
      ticket_returned.putArray("surveyDataQuestionAnswers", mArrayQuestion);
    }

    //message
    if (ticket.getMessages() != null && ticket.getMessages().size() > 0) {
      WritableArray messageArray = new WritableNativeArray();
      List<DatabaseMessage> messageList = ticket.getMessages();
      for (int i = 0; i < messageList.size(); i++) {
        WritableNativeMap messageItem = new WritableNativeMap();
        DatabaseMessage messageObj = messageList.get(i);
        messageItem.putString("content", messageObj.getText());
        // Message direction goes out by enum name under creatorName.
        messageItem.putString("creatorName", messageObj.getDirection().name());
        messageItem.putString("idMessage", messageObj.getIdentifier$ticket_release());
        // Messages without a date send creationDate as null.
        messageItem.putString("creationDate", messageObj.getDate() != null ? messageObj.getDate().toString() : null);
        messageArray.pushMap(messageItem);
      }
      ticket_returned.putArray("messageList", messageArray);
    }
    return ticket_returned;
  }

  /**
   * Asks the ticket manager to refresh, and resolves success true straight away; getTickets reads
   * the refreshed list, as the promise is already settled when onUpdate comes.
   */
  @ReactMethod
  public void updateTicketList(final Promise promise) {
    WritableMap map = new WritableNativeMap();
    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (ticketManager != null) {


        ticketManager.updateTickets(new EQTicketManagerUpdateCallback() {
          @Override
          public void onUpdate(@NonNull List<DatabaseTicket> mListTicket) {
          }
        });

        map.putBoolean("success", true);
        promise.resolve(map);
      } else {
        map.putBoolean("success", false);
        map.putString("message", "ticket module is not active");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

  /**
   * Formats a ticket list and emits it under the given event name. success is always true; an
   * empty or null list sends tickets as null rather than as an empty array.
   */
  void ticketListenerResponse(List<DatabaseTicket> mListTicket, String eventName) {
    WritableMap map = new WritableNativeMap();
    if (mListTicket != null && mListTicket.size() > 0) {
      WritableArray ticketArray = new WritableNativeArray();
      for (int i = 0; i < mListTicket.size(); i++) {
        DatabaseTicket ticket = mListTicket.get(i);
        WritableMap ticket_returned = formatTicket(ticket);

        ticketArray.pushMap(ticket_returned);

      }
      map.putArray("tickets", ticketArray);
      map.putBoolean("success", true);
      sendEvent(reactContext, eventName, map);
    } else {
      map.putBoolean("success", true);
      map.putArray("tickets", null);
      sendEvent(reactContext, eventName, map);
    }
  }

  /**
   * Settles a promise at most once across several asynchronous callbacks. compareAndSet lets only
   * the first caller through, and later calls return without touching the promise. The message key
   * is written only when a message is given.
   */
  private static void resolveOnce(AtomicBoolean settled, Promise promise, boolean success, @Nullable String message) {
    if (!settled.compareAndSet(false, true)) {
      return;
    }
    WritableMap result = new WritableNativeMap();
    result.putBoolean("success", success);
    if (message != null) {
      result.putString("message", message);
    }
    promise.resolve(result);
  }

  /**
   * Acknowledges every message of the ticket, then requests a configuration refresh; whichever
   * callback arrives first settles the promise through resolveOnce. Example: with three messages
   * where the second acknowledgement fails first, the promise resolves success false with that
   * error, and the other outcomes are dropped.
   */
  @ReactMethod
  public void markMessageHasRead(String idTicket, final Promise promise) {
    WritableMap map = new WritableNativeMap();
    // One flag per call, shared by every callback created within it.
    final AtomicBoolean settled = new AtomicBoolean(false);

    // A null id is turned away with success false before any SDK access.
    if (idTicket == null) {
      map.putBoolean("success", false);
      map.putString("message", "id ticket cannot be null");
      promise.resolve(map);
      return;
    }

    if (mCoreClient != null && mCoreClient.isConnected()) {
      EQTicketManager ticketManager = (EQTicketManager) (mCoreClient.
        getManager(800));

      if (ticketManager != null) {
        DatabaseTicket ticket = ticketManager.getTicket(idTicket);

        if (ticket != null) {
          // Computed once so the fallback below can tell whether any acknowledgement callback is
          // on its way.
          boolean hasMessages = ticket.getMessages() != null && ticket.getMessages().size() > 0;
          if (hasMessages) {
            for (int i = 0; i < ticket.getMessages().size(); i++) {
              // Makes one acknowledgeMessage call per message, each with its own callback; only the
              // first outcome settles the promise.
              ticketManager.acknowledgeMessage(ticket.getMessages().get(i), ticket, new EQTicketManagerCompletionCallback() {
                @Override
                public void onSuccess() {
                  resolveOnce(settled, promise, true, null);
                }

                @Override
                public void onFailure(@NonNull EQError eqError) {
                  resolveOnce(settled, promise, false, eqError.getErrorMessage());
                }
              });
            }
          }
          // The refresh runs even while messages are being acknowledged, so its result may settle
          // the promise before theirs.
          EQAgentInformationManager manager = (EQAgentInformationManager) (mCoreClient.
            getManager(100));
          if (manager != null) {
            manager.updateConfiguration(new EQConfigurationListener() {
              @Override
              public void onError(@NonNull final EQError pError) {
                resolveOnce(settled, promise, false, pError.getErrorMessage());
              }

              @Override
              public void onUpdated(final long pConfigurationTimestamp) {

                resolveOnce(settled, promise, true, null);

              }

              @Override
              public void onUptodate() {
                resolveOnce(settled, promise, true, null);
              }
            });
          } else if (!hasMessages) {
            // With no messages and no agent manager, no callback would ever fire, so the promise
            // is resolved directly here.
            resolveOnce(settled, promise, true, null);
          }
        } else {
          map.putBoolean("success", false);
          map.putString("message", "ticket with id:" + idTicket + " cannot be found");
          promise.resolve(map);
        }
      } else {
        map.putBoolean("success", false);
        map.putString("message", "ticket module is not active");
        promise.resolve(map);
      }
    } else {
      map.putBoolean("success", false);
      map.putString("message", "sdk is not connected yet");
      promise.resolve(map);
    }
  }

}
