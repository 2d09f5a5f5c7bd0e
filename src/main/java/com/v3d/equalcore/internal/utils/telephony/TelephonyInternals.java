package com.v3d.equalcore.internal.utils.telephony;

import android.annotation.SuppressLint;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import java.lang.reflect.Method;

/**
 * Helpers to access internal telephony API that is not available on all android versions.
 * There's no compatibility guarantee on future android versions.
 */
public class TelephonyInternals
{
    @NonNull private final TelephonyManager telephonyManager;
    /**
     * Null when the "phone" service interface could not be obtained; every internal lookup then
     * yields null.
     */
    @Nullable private final Object internalTelephony;

    public TelephonyInternals(@NonNull TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
        Object loadedTelephony;
        try {
            // Any reflection failure is swallowed so construction never fails; the instance still
            // serves the TelephonyManager-only lookups.
            loadedTelephony = loadInternalTelephony();
        } catch (Exception e) {
            EQLog.i("TelephonyInternals", "Failed to load internal telephony");
            loadedTelephony = null;
        }
        this.internalTelephony = loadedTelephony;
    }

    /**
     * unlike most other methods below, this one is invoked on TelephonyManager only,
     * without querying the internal telephony first.
     */
    public Integer getImsRegisteredFeature() {
        // No internal-service attempt is made. Any failure or a non-Integer result gives null.
        try {
            Object result = invokeTelephonyManagerMethod("getImsRegisteredFeature");
            if (result instanceof Integer) {
                return (Integer) result;
            }
        } catch (Exception e) {
            // method not available on this device
        }
        return null;
    }

    /**
     * Internal method isCurrentCallImsDetected, with TelephonyManager as fallback.
     */
    @Nullable
    public Boolean isCurrentCallImsDetected() {
        Boolean result;
        try {
            // The TelephonyManager fallback runs only when the internal call throws. A null from
            // an unloaded service, or a non-Boolean result, is returned as null without trying the
            // fallback. The methods below follow the same rule.
            result = this.invokeBooleanMethod("isCurrentCallImsDetected");
        } catch (Exception throwable) {
            EQLog.w("TelephonyInternals", throwable.toString());
            result = invokeBooleanFallback("isCurrentCallImsDetected");
        }
        EQLog.v("TelephonyInternals", "isCurrentCallImsDetected = " + result);
        return result;
    }

    /**
     * Internal method isImsCall, with TelephonyManager as fallback.
     */
    @Nullable
    public Boolean isImsCall() {
        Boolean result;
        try {
            result = this.invokeBooleanMethod("isImsCall");
        } catch (Exception throwable) {
            EQLog.w("TelephonyInternals", throwable.toString());
            result = invokeBooleanFallback("isImsCall");
        }
        EQLog.v("TelephonyInternals", "isImsCall = " + result);
        return result;
    }

    /**
     * Internal method isImsRegistered, with TelephonyManager as fallback.
     */
    @Nullable
    public Boolean isImsRegistered() {
        Boolean result;
        try {
            result = this.invokeBooleanMethod("isImsRegistered");
        } catch (Exception throwable) {
            EQLog.w("TelephonyInternals", throwable.toString());
            result = invokeBooleanFallback("isImsRegistered");
        }
        EQLog.v("TelephonyInternals", "isImsRegistered = " + result);
        return result;
    }

    /**
     * Internal method isVolteAvailable, with TelephonyManager as fallback.
     */
    @Nullable
    public Boolean isVolteAvailable() {
        Boolean result;
        try {
            result = this.invokeBooleanMethod("isVolteAvailable");
        } catch (Exception throwable) {
            EQLog.w("TelephonyInternals", throwable.toString());
            result = this.invokeBooleanFallback("isVolteAvailable");
        }
        EQLog.v("TelephonyInternals", "isVolteAvailable = " + result);
        return result;
    }

    /**
     * isVolteImsRegistered, queried on TelephonyManager only.
     */
    @Nullable
    public Boolean isVolteImsRegistered() {
        // No internal lookup is tried; a failure or a non-Boolean result gives null.
        return invokeBooleanFallback("isVolteImsRegistered");
    }

    /**
     * Internal method isWifiCallingAvailable, with TelephonyManager as fallback.
     */
    @Nullable
    public Boolean isWifiCallingAvailable() {
        Boolean result;
        try {
            result = this.invokeBooleanMethod("isWifiCallingAvailable");
        } catch (Exception throwable) {
            EQLog.w("TelephonyInternals", throwable.toString());
            result = this.invokeBooleanFallback("isWifiCallingAvailable");
        }
        EQLog.v("TelephonyInternals", "isWifiCallingAvailable = " + result);
        return result;
    }

    /**
     * @return {@link Boolean} or {@code null} if the result of the internal method invocation has not
     * the expected result type
     */
    @Nullable
    private Boolean invokeBooleanMethod(@NonNull String methodName) throws Exception {
        Object result = this.invokeInternalMethod(methodName);
        // A null or non-Boolean result maps to null instead of throwing, so it does not trigger
        // the caller's fallback.
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        return null;
    }

    /**
     * query the internal telephony, the result type is not checked
     */
    @SuppressLint("PrivateApi")
    @Nullable
    private Object invokeInternalMethod(@NonNull String methodName) throws Exception {
        // Without a loaded service this returns null instead of throwing. ITelephony is resolved
        // again on each call and must have a public no-arg method of this name, otherwise the
        // lookup throws.
        if (internalTelephony != null) {
            Class telephonyRef = Class.forName("com.android.internal.telephony.ITelephony");
            Method factoryMethod = telephonyRef.getMethod(methodName);
            return factoryMethod.invoke(internalTelephony);
        }

        return null;
    }

    /**
     * call fallback method in TelephonyManager that is likely to be unimplemented.
     * Invocation errors are normal.
     *
     * @return the fallback result or {@code null}
     */
    @Nullable
    private Boolean invokeBooleanFallback(@NonNull String methodName) {
        try {
            Object result = this.invokeTelephonyManagerMethod(methodName);
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Exception throwable) {
            // Logged at info level because these TelephonyManager methods are often absent on a
            // device.
            EQLog.i("TelephonyInternals", throwable.toString());
        }
        return null;
    }

    @Nullable
    private Object invokeTelephonyManagerMethod(@NonNull String methodName) throws Exception {
        // Only public no-arg methods are found; a missing one throws NoSuchMethodException, which
        // callers catch.
        Method factoryMethod = TelephonyManager.class.getMethod(methodName);
        return factoryMethod.invoke(telephonyManager);
    }

    /**
     * query the internal ITelephony interface of the "phone" service
     */
    @SuppressLint("PrivateApi")
    @Nullable
    private Object loadInternalTelephony() throws Exception {
        // Every step uses hidden platform classes. Any missing class or method throws, which the
        // constructor turns into a null service.
        Class telephonyRef = Class.forName("com.android.internal.telephony.ITelephony");
        // Assumes the first public nested class of ITelephony has a static asInterface(IBinder);
        // otherwise getMethod below throws.
        Class telephonyStub = telephonyRef.getClasses()[0];

        Class serviceManagerRef = Class.forName("android.os.ServiceManager");
        Class serviceManagerNativeRef = Class.forName("android.os.ServiceManagerNative");
        Method getService = serviceManagerRef.getMethod("getService", String.class);
        Method tempInterfaceMethod = serviceManagerNativeRef.getMethod("asInterface", IBinder.class);
        // asInterface needs an IBinder argument; a throwaway local Binder serves to obtain a
        // service manager object for the getService call.
        Binder tmpBinder = new Binder();
        tmpBinder.attachInterface(null, "fake");
        Object serviceManagerObject = tempInterfaceMethod.invoke(null, tmpBinder);
        // Looks up the binder registered under the "phone" service name.
        IBinder retbinder = (IBinder) getService.invoke(serviceManagerObject, "phone");

        Method serviceMethod = telephonyStub.getMethod("asInterface", IBinder.class);
        // asInterface is static, so the receiver is null. The result is the object
        // invokeInternalMethod calls into.
        return serviceMethod.invoke(null, retbinder);
    }
}
