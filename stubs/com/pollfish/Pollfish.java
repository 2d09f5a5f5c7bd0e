/* Stand-in for the Pollfish survey SDK (an ad service, not served here): only the members the survey offer calls. */
package com.pollfish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.builder.Params;

/** Initialising with an API key receives one survey; showing it completes it. */
public final class Pollfish {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Params params;
    private static boolean present;

    private Pollfish() {
    }

    public static void initWith(Activity activity, Params given) {
        params = given;
        present = false;
        // No survey is fetched: a null or empty key reports no survey, and any other key reports
        // one received, on a later turn of the main loop.
        MAIN.post(() -> {
            if (params != given) return;
            if (given.apiKey == null || given.apiKey.isEmpty()) {
                if (given.surveyNotAvailableListener != null) given.surveyNotAvailableListener.onPollfishSurveyNotAvailable();
                return;
            }
            present = true;
            if (given.surveyReceivedListener != null) given.surveyReceivedListener.onPollfishSurveyReceived("survey");
        });
    }

    public static boolean isPollfishPresent() {
        return present;
    }

    public static void show() {
        if (!present) return;
        present = false;
        Params shown = params;
        // Nothing is displayed, unlike Pollfish, which shows the survey: opened, completed and
        // closed fire one after another.
        MAIN.post(() -> {
            if (shown.openedListener != null) shown.openedListener.onPollfishOpened();
            if (shown.surveyCompletedListener != null) shown.surveyCompletedListener.onPollfishSurveyCompleted("survey");
            if (shown.closedListener != null) shown.closedListener.onPollfishClosed();
        });
    }
}
