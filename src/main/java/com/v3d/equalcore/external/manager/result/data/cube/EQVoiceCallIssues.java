/*
 * Call outcome counts (connected, failed, missed, total), plus the date, location and number of
 * the last failed call.
 */
package com.v3d.equalcore.external.manager.result.data.cube;

import android.location.Location;
import java.util.Date;

public interface EQVoiceCallIssues {
    int getConnectedCount();

    int getFailedCount();

    Date getLastFailDate();

    Location getLastFailLocation();

    String getLastFailPhoneNumber();

    int getMissedCount();

    int getTotalCount();
}
