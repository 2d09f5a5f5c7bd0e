package com.v3d.equalcore.internal.utils;

import javax.net.ssl.HttpsURLConnection;

/**
 * The HTTPStatus text for HTTP status of serveur.<br/>
 */

public final class HttpStatusText {
    /**
     * Get the text for given code status
     *
     * @param code the code status
     * @return the http status message
     */
    public static String httpStatusMessage(int code) {
        // Only these six codes have text; any other code, 2xx included, gives "Unknown". 429 is
        // written as a literal because HttpURLConnection defines no constant for it.
        switch (code) {
            case HttpsURLConnection.HTTP_NOT_IMPLEMENTED:
                return "Not Implemented";
            case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                return "Internal Server Error";
            case HttpsURLConnection.HTTP_BAD_REQUEST:
                return "Bad Request";
            case HttpsURLConnection.HTTP_UNAUTHORIZED:
                return "Unauthorized";
            case HttpsURLConnection.HTTP_NOT_FOUND:
                return "Not Found";
            case 429:
                return "Too Many Requests";
            default:
                return "Unknown";
        }
    }
}
