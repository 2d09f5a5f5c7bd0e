/* Stand-in for Firebase In-App Messaging (a messaging service, not rebuilt): triggers are only logged. */
package com.google.firebase.inappmessaging;

import android.util.Log;

public class FirebaseInAppMessaging {
    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Only logs, while Firebase would show any in-app campaign this event triggers.
     */
    public void triggerEvent(String eventName) {
        Log.d("FirebaseInAppMessaging", "trigger " + eventName);
    }
}
