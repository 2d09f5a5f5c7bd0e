package com.misarel.sdk.androidlib.ipc.events;

import com.misarel.mx.java.IdOps;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.interfaces.IHasId;

/**
 * Ids are composed as majorId * 10 + minorId, with minorId in the range [0, 10).
 */
public enum MisarelAppMonitorEventGroup

        implements IHasId {

    //region VALUES

    DEVICE_SCREEN(1),

    MISAREL_LOCK_SCREEN(2),

    /**
     * One-argument constants take minorId 0, so the ids are 10, 20, 130 and 131.
     */
    SCHEDULED_ADMOB_NATIVE_AD(13, 0),

    SCHEDULED_ADMOB_BANNER_AD(13, 1);

    //endregion VALUES

    //region CONSTRUCTION

    static {

        // Runs once at class initialization, after every constant has been built, so an id clash
        // is found before the enum is used.
        IdOps.assertUniqueIDs(
                MisarelAppMonitorEventGroup.class);

    }

    MisarelAppMonitorEventGroup(
            int majorId,
            int minorId) {

        if (majorId < 0) {

            throw new ArgumentOutOfBoundsException("majorId");

        }

        // Keeps the minor part to a single decimal digit, so two (major, minor) pairs never share
        // an id.
        if (minorId < 0 || minorId >= 10) {

            throw new ArgumentOutOfBoundsException("minorId");

        }

        this.id = majorId * 10 + minorId;

    }

    MisarelAppMonitorEventGroup(
            int id) {

        this(
                id,
                0);

    }

    //endregion CONSTRUCTION

    //region PROPERTIES

    private final int id;

    //endregion PROPERTIES

    //region PROPERTY HANDLERS

    @Override
    public int getId() {

        return this.id;

    }

    //endregion PROPERTY HANDLERS

}
