/*
 * Turns a socket transfer summary into a TerminationResult. A user interruption wins; otherwise
 * the transfer state picks a code and message. HTTP setup failures are split by response code
 * range and then by error text. Finished or failed transfers are judged by the data moved and, in
 * SSM service mode, by a software error. States that get through without returning, and any state
 * not listed, give code 1 with "OK".
 */
package com.v3d.equalcore.internal.scenario.termination;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketInformation;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketSummary;

import java.util.ArrayList;
import java.util.Locale;

public final class SocketTerminationMapper {

    private static final String TAG = "SHOOTER-TERMINATION";

    /**
     * Decides whether finished or failed transfers are checked for a software error.
     */
    @NonNull
    private final EQServiceMode serviceMode;

    public SocketTerminationMapper(@NonNull EQServiceMode serviceMode) {
        this.serviceMode = serviceMode;
    }

    @NonNull
    public TerminationResult compute(@NonNull ShooterSocketSummary summary, boolean interrupted) {

        EQLog.d(
                TAG,
                "compute(aborted: " + interrupted + ", sockets: " + summary + ")"
        );

        if (interrupted) {
            return new TerminationResult(5, "Abort by User");
        }

        switch (summary.getTransferState()) {
            case INVALID_PARAMETERS:
                return new TerminationResult(5, "Invalid parameters");

            case DNS_FAILED_EXCEPTION:
            case DNS_FAILED_TIMEOUT:
                return new TerminationResult(2, "DNS resolver failed");

            case CONNECTION_FAILED_EXCEPTION:
                return new TerminationResult(2, "Socket connection failed (exception)");

            case CONNECTION_FAILED_TIMEOUT:
                return new TerminationResult(2, "Socket connection failed (timeout)");

            case MSCORE_HEADER_NOT_FOUND:
                return new TerminationResult(5, "Captive portal detected");

            case HTTP_SETUP_EXCEPTION:

                // 4xx gives code 2 with the code then the URL, so 404 reads "HTTP Error: 404
                // (url)"; 5xx gives code 5 with the URL then the code; any other code is
                // classified by the socket errors' text.
                if (summary.getResponseCode() >= 400 && summary.getResponseCode() <= 499) {
                    String message = String.format(
                            Locale.ENGLISH,
                            "HTTP Error: %s (%s)",
                            summary.getResponseCode(),
                            summary.getUrl());

                    return new TerminationResult(2, message);

                } else if (summary.getResponseCode() >= 500 && summary.getResponseCode() <= 599) {
                    String message = String.format(
                            Locale.ENGLISH,
                            "mScore server busy: %s (%s)",
                            summary.getUrl(),
                            summary.getResponseCode());

                    return new TerminationResult(5, message);

                } else if (hasTimeout(summary.getInformations())) {
                    return new TerminationResult(2, "Socket connection failed (HTTP timeout)");

                } else {
                    return new TerminationResult(2, "Socket connection failed (HTTP exception)");
                }

            // A failed transfer is handled like a finished one, so it ends as OK when data moved
            // and no software error applies.
            case TRANSFER_EXCEPTION:
            case TRANSFER_FINISHED:

                if (serviceMode == EQServiceMode.SSM && hasSoftwareFailure(summary.getInformations())) {
                    return new TerminationResult(5, "Software exception detected (DOZE MODE)");
                }

                // Only exactly zero kilobytes counts; any data moved passes.
                if (summary.getTotalKilobytes() == 0) {
                    return new TerminationResult(2, "No data activity detected (Socket connected)");
                }
                break;

            // An abort after data moved is reported as OK, not as an abort.
            case ABORTED:
                if (summary.getTotalKilobytes() == 0) {
                    return new TerminationResult(5, "Abort by User");
                }
                break;

            default:
                break;
        }

        return new TerminationResult(1, "OK");
    }

    // Only the first socket error found is inspected.
    @VisibleForTesting
    boolean hasTimeout(ArrayList<ShooterSocketInformation> informations) {
        // The match ignores case and looks at both toString, which includes the exception class
        // name, and the localized message; a SocketTimeoutException matches by its class name
        // alone. An empty list or one without errors gives false.
        for (ShooterSocketInformation s : informations) {
            Throwable error = s.getError();
            if (error != null) {
                String message = error.getLocalizedMessage();
                return error.toString().toLowerCase().contains("timeout") ||
                        (message != null && message.toLowerCase().contains("timeout"));
            }
        }
        return false;
    }

    // Only the first socket error found is inspected.
    @VisibleForTesting
    boolean hasSoftwareFailure(ArrayList<ShooterSocketInformation> informations) {
        // Same matching as hasTimeout but for "software"; for example, an error whose message
        // reads "Software caused connection abort" matches.
        for (ShooterSocketInformation s : informations) {
            Throwable error = s.getError();
            if (error != null) {
                String message = error.getLocalizedMessage();

                return error.toString().toLowerCase().contains("software") ||
                        (message != null && message.toLowerCase().contains("software"));
            }
        }
        return false;
    }
}
