/*
 * Holds the Android Application and install id as a process-wide singleton and answers environment
 * queries for the SDK. The constructor opens the private main preferences file and then registers
 * the instance. get() throws until a constructor has run, and a second construction throws too.
 * The debug flag, library info and app info are computed on first request and cached. Spans and
 * network state are taken from Sdk.events() and Sdk.conf(), so those need the Sdk statics set;
 * toasts use the application and the wait dialog uses the given activity.
 */
package com.misarel.sdk.core.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.androidlib.env.AppInfo;
import com.misarel.sdk.androidlib.env.LibInfo;
import com.misarel.sdk.androidlib.env.SdkEnvironment;
import com.misarel.sdk.androidlib.services.NetworkState;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.javalib.exceptions.SdkRuntimeException;
import com.misarel.sdk.oem.byu.R;

public class SdkEnvironmentImpl implements SdkEnvironment{
    /**
     * Set only by the constructor; get() and isInitialized() read it.
     */
    private static SdkEnvironmentImpl instance = null;

    private Application application;

    private SharedPreferences mainPrefs;
    /**
     * Static, so the debuggable flag is computed once per process and shared by every instance;
     * null means it has not been read yet.
     */
    private static Boolean isDebuggable = null;
    private LibInfo libInfo = null;
    private AppInfo appInfo = null;

    private String installId;

    public static SdkEnvironment get() {
        if (instance == null) {
            throw new SdkRuntimeException("Sdk Environment not yet initialized");
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Throws if an instance already exists, so only the first construction in a process succeeds;
     * the instance is published last, after the preferences are opened.
     */
    public SdkEnvironmentImpl(Application application, String installId) {
        if (instance != null) {
            throw new SdkRuntimeException("Sdk Environment already initialized");
        }
        this.application = application;
        this.installId = installId;
        mainPrefs = application.getSharedPreferences("com.misarel.android.MisarelApp.MainPrefs", Context.MODE_PRIVATE);
        instance = this;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public SharedPreferences getMainPrefs() {
        return mainPrefs;
    }

    @Override
    public Context getContext() {
        return application.getApplicationContext();
    }

    /**
     * Kept only in memory; it is null until setPartnerKey is called.
     */
    private String partnerKey;
    @Override
    public void setPartnerKey(String partnerKey) {
        this.partnerKey = partnerKey;
    }
    @Override
    public String getPartnerKey() {
        return partnerKey;
    }

    @Override
    public String getAndroidId() {
        String android_id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to a fixed string when the secure setting returns null, so callers never
        // receive null from this method.
        return android_id != null ? android_id : "44756D6D79204944";
    }

    @Override
    public String getDeviceId() {
        // Any exception from the telephony lookup yields null instead of propagating to the
        // caller.
        try {
            return ContextOps.getTelephonyManagerFrom(application).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean isDebuggable() {
        if (isDebuggable == null) {
            // Tests the FLAG_DEBUGGABLE bit of the application flags; a nonzero result means the
            // app is debuggable.
            isDebuggable = (application.getApplicationContext().getApplicationInfo().
                    flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return isDebuggable;
    }

    @Override
    public LibInfo getLibInfo() {
        if (libInfo == null) {
            // Fetched once from MisarelSdk and then reused.
            libInfo = MisarelSdk.getLibInfo();
        }
        return libInfo;
    }

    @Override
    public AppInfo getAppInfo() {
        if (appInfo == null) {
            // Built from the application on the first call and cached for this instance.
            appInfo = new AppInfo(application);
        }
        return appInfo;
    }


    @Override
    public ApmSpan<?> addSpan(ApmSpanType type, String spanName) {
       return Sdk.events().addSpan(type,spanName);

    }

    @Override
    public ApmSpan<?> addSpan(LogLevel logLevel, ApmSpanType type, String spanName) {
        return Sdk.events().addSpan(logLevel, type, spanName);
    }

    @Override
    public NetworkState getConnectionState() {
        // Returns the network state stored as a typed configuration property rather than querying
        // the system.
        return Sdk.conf().getProperty(NetworkState.class);
    }

    @Override
    @SuppressLint("ShowToast")
    public void toast(String msg, int length) {
        // Uses the application, so a toast can be shown without an activity; length is passed
        // straight through to Toast.
        Toast.makeText(getApplication(), msg, length).show();
    }

    @Override
    public void toast(Integer stringResourceId, int length){
        // Resolves the resource id to text and reuses the string overload.
        toast(getContext().getResources().getString(stringResourceId), length);
    }

    @Override
    public void toast(Integer stringResourceId, String subTitle, int length) {
        // Appends the subtitle in parentheses, e.g. resource text "Saved" with subTitle "draft"
        // gives "Saved (draft)".
        toast(getContext().getResources().getString(stringResourceId)+" ("+subTitle+")", length);
    }

    /**
     * Not cancelable, so the back key and outside taps do not close it; whoever shows it must
     * dismiss it.
     */
    private Dialog newPleaseWaitDialog(Activity activity) {
        return new AlertDialog.Builder(
                activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage("Please wait a moment...")
                .setCancelable(false)
                .create();
    }

    @Override
    public DialogInterface showWaitDialog(Activity activity) {
        Dialog d = newPleaseWaitDialog(activity);
        d.show();
        // Returned already showing so the caller can dismiss it when its work finishes.
        return d;
    }

    @Override
    public String getInstallId() {
        return installId;
    }
}
