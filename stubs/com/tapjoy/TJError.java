/* Stand-in for the Tapjoy ad network SDK (an ad service, not served here): only the members the offer handlers call. */
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
