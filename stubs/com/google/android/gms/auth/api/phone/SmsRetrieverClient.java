/* Stand-in for Google Play services' SMS Retriever client (a device service that is not here): an incoming SMS arrives as the SMS_RETRIEVED broadcast. */
package com.google.android.gms.auth.api.phone;

public class SmsRetrieverClient {
    /**
     * Does nothing and returns void here, while Play services returns a Task and starts waiting
     * for one matching SMS.
     */
    public void startSmsRetriever() {
    }
}
