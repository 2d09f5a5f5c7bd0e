/*
 * Maps a finished result request to a TerminationResult code and message. A user interruption
 * comes first, then the response state decides: connection exceptions and timeouts give code 3,
 * and every other state gives code 5.
 */
package com.v3d.equalcore.internal.scenario.termination;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.step.shooter.results.ResultResponse;

import java.util.Locale;

public final class ResultTerminationMapper {

    private static final String TAG = "SHOOTER-TERMINATION";

    @NonNull
    public TerminationResult compute(boolean interrupted, ResultResponse response) {

        EQLog.d(
                TAG,
                "compute(result: " + response + ", aborted: " + interrupted + ")"
        );

        // Checked before response is touched, so response is read only when not interrupted.
        if (interrupted) {
            return new TerminationResult(5, "Abort by User");
        }

        switch (response.getState()) {
            case WRONG_PARAMETERS:
                return new TerminationResult(5, "Invalid parameters");

            case HTTP_ERROR:
                // Example: code 503 with message Service Unavailable gives "Data computation
                // failed (HTTP Error: 503 (Service Unavailable))".
                String message = String.format(
                        Locale.ENGLISH,
                        "Data computation failed (HTTP Error: %s (%s))",
                        response.getHttpCode(),
                        response.getHttpMessage());

                return new TerminationResult(5, message);

            case CONNECTION_EXCEPTION:
                return new TerminationResult(3, "Data computation failed (exception)");

            case CONNECTION_TIMEOUT:
                return new TerminationResult(3, "Data computation failed (timeout)");

            case MISSING_MSCORE_HEADER:
                return new TerminationResult(5, "Data computation failed (Captive portal detected)");

            case NO_RESULTS_FOUND:
                return new TerminationResult(5, "Data computation failed (no results found)");

            // Any state not listed above gives code 5 with "Unknown error".
            default:
                return new TerminationResult(5, "Unknown error");
        }
    }
}
