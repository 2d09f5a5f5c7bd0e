/*
 * Contract for the Android-side services the SDK needs. It covers UI feedback through wait dialogs
 * and toasts, Application and Context access, APM span creation, app and library metadata, device
 * and install identifiers, network state, a partner key, and the main shared preferences.
 */
package com.misarel.sdk.androidlib.env;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.LogLevel;
import com.misarel.sdk.androidlib.services.NetworkState;

public interface SdkEnvironment
{
    /**
     * Returns a DialogInterface so the caller can dismiss the wait dialog when its work ends.
     */
    public DialogInterface showWaitDialog(final Activity mActivity);

    public void toast(Integer msgId, int toastLength);

    void toast(Integer msgId, String extraString, int toastLength);

    public void toast(String msg, int toastLength);

    public Application getApplication();

    public Context getContext();

    public ApmSpan<?> addSpan(ApmSpanType apmSpanType, String message);

    /**
     * Same as the two-argument addSpan, but the caller gives the log level explicitly.
     */
    public ApmSpan<?> addSpan(LogLevel level, ApmSpanType apmSpanType, String message);

    public boolean isDebuggable();

    public LibInfo getLibInfo();

    public AppInfo getAppInfo();

    public String getInstallId();

    public String getAndroidId();

    public NetworkState getConnectionState();

    public String getPartnerKey();

    /**
     * Pairs with getPartnerKey.
     */
    public void setPartnerKey(String partnerKey);

    public String getDeviceId();

    public SharedPreferences getMainPrefs();
}
