package com.misarel.sdk.api;

import android.content.Context;

import com.misarel.sdk.androidlib.env.SdkEnvironment;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;

public class ErrorMessages {
    /**
     * A server error code takes precedence over the service result. The code is looked up as the
     * string resource "misarel_server_error_<code>", and the raw code is returned if no such
     * resource exists.
     */
    public static String get(ServiceFailure serviceFailure) {
        String errorMessage = serviceFailure.getErrorCode();
        if (errorMessage != null) {
            // for certain server error cases we have the localized description in app resources
            String localizedMessage = getResourceByName("misarel_server_error_" + errorMessage);
            return localizedMessage != null ? localizedMessage : errorMessage;
        }

        switch (serviceFailure.getServiceResult()) {
            case NO_AUTHORIZATION: {
                errorMessage = getResourceByName("sdk_error_no_auth");
                break;
            }
            case NO_SERVER: {
                errorMessage = getResourceByName("sdk_error_no_server");
                break;
            }
            case NO_NETWORK: {
                errorMessage = getResourceByName("sdk_error_no_network");
                break;
            }
            case SERVER_ERROR: {
                errorMessage = getResourceByName("sdk_error_server");
                break;
            }
            case OPERATION_NOT_ALLOWED: {
                errorMessage = getResourceByName("sdk_error_operation_not_allowed");
                break;
            }
            // OK yields no resource here, so the fallback below turns it into "Service Result:
            // OK".
            case OK: {
                errorMessage = null;
                break;
            }
            default:
                errorMessage = getResourceByName("sdk_error_something_went_wrong");
                break;
        }

        // Reached when the matching string resource is missing or the result is OK.
        if (errorMessage == null) {
            errorMessage = "Service Result: " + serviceFailure.getServiceResult().name();
        }
        return errorMessage;
    }

    /**
     * getIdentifier returns 0 when no string resource has this name, and null is then returned.
     * This requires the SDK environment to be set.
     */
    private static String getResourceByName(final String name) {
        SdkEnvironment env = MisarelSdk.env();
        final Context context = env.getContext();

        final int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId != 0 ? MisarelSdk.env().getContext().getString(resId) : null;
    }
}
