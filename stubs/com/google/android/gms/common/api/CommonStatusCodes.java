/* Stand-in for Google Play services' status codes (a device service that is not here): only the members the app calls. */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;
}
