/*
 * Arrays of Android permission names that are checked together: phone state, call log and
 * location.
 */
package com.v3d.equalcore.external.manager.ticket;

import android.Manifest;

/**
 * Groups of Android permissions that the SDK checks together.
 */
public interface EQPermissionsGroup {

    String[] PERMISSION_GROUP_PHONE = {Manifest.permission.READ_PHONE_STATE};

    /**
     * Includes READ_PHONE_STATE as well, so holding this group also covers the phone group.
     */
    String[] PERMISSION_GROUP_CALL_LOG_OLD = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};

    String[] PERMISSION_GROUP_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
}
