/*
 * Answers connectivity questions for a Context: which interfaces are tethered, whether a call is
 * active and whether mobile data is on. Tethering and mobile-data checks call non-public
 * ConnectivityManager methods by reflection, one through the shared static MethodInvoker and one
 * directly. isTethering builds on getTetheredInterfaces.
 */
package com.v3d.equalcore.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.reflect.MethodInvoker;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class ConnectivityUtils {

    /**
     * Shared by every call of getTetheredInterfaces and the only static state in the class.
     */
    private static final MethodInvoker<ConnectivityManager> invokerCache = new MethodInvoker<>();

    @Nullable
    public static List<String> getTetheredInterfaces(@NonNull Context context) {
        // Stays null when the service is missing, the reflected call returns null or any exception
        // is thrown, so callers cannot tell these cases apart.
        List<String> ifaces = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(cm != null) {
            try {
                // hidden API, reached through reflection
                String[] tmp = (String[]) invokerCache.invoke(cm, "getTetheredIfaces").getResult();
                if(tmp != null) {
                    ifaces = Arrays.asList(tmp);
                }
            } catch (Exception e) {
            }
        }

        return ifaces;
    }

    public static boolean isInCall(@NonNull Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Any state other than idle counts, so a ringing phone reports true as well as an
            // ongoing call.
            return (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE);
        }
        return false;
    }

    public static boolean isMobileDataEnabled(@NonNull Context context) throws Exception {
        boolean isMobileDataEnabled = false; 

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {

            Class<?> cmClass = connectivityManager.getClass();

            // Looked up on the runtime class of the service; a NoSuchMethodException or a failure
            // from invoke escapes to the caller.
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");

            if (method != null) {

                method.setAccessible(true);

                Boolean val = (Boolean) method.invoke(connectivityManager);

                if (val != null) {
                    isMobileDataEnabled = val;
                }
            }
        }

        return isMobileDataEnabled;
    }

    public static boolean isTethering(@NonNull Context context){
        List<String> tetheredInterfaces = getTetheredInterfaces(context);

        // An empty list and a null result both give false.
        return tetheredInterfaces != null && tetheredInterfaces.size() > 0;
    }
}
