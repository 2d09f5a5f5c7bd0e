/*
 * Reads data-usage totals for an alert, grouped per volume type, from a local volume usage
 * database, running the query through the inherited execute method. The database object is built
 * once in the constructor and reused for every call, and the optional date is passed straight
 * through to the query.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.alerting.alert.EQAlert;
import com.v3d.equalcore.external.manager.alerting.data.EQVolumeResultAlerting;
import com.v3d.equalcore.internal.alerting.cube.volume.VolumeUsageDatabase;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Part of the public API in charge of retrieving information about data consumption
 * and results of alerts issued from the alerting module.
 *
 * @see RetryingCallExecutor
 */
public class VolumeResultsEndpoint extends RetryingCallExecutor {

    @NonNull private final VolumeUsageDatabase volumeCubeStore;

    public VolumeResultsEndpoint(@NonNull Context context,
                                 @NonNull SessionFactory sessionFactory,
                                 @NonNull ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
        // Each endpoint instance opens its own VolumeUsageDatabase on the "AlertAppsVolume" name.
        this.volumeCubeStore = new VolumeUsageDatabase(context, "AlertAppsVolume");
    }
    /**
     * Gets the usage volume for an alert grouped per volume type.
     */
    @Nullable
    public EQVolumeResultAlerting getDataUsagePerTypes(@NonNull final EQAlert alert,
                                                       @Nullable final Date when) {
        return execute(
            "ALERTING_VOICE_MANAGER",
            "VOLUME_RESULTS",
            new Callable<EQVolumeResultAlerting>() {
                public EQVolumeResultAlerting call() {
                    // The date may be null and is forwarded unchanged, so getUsagePerTypes decides
                    // what a null date means. An EQAlert that is not an AbstractAlert makes the
                    // cast throw ClassCastException when execute runs the callable.
                    return volumeCubeStore.getUsagePerTypes((AbstractAlert)alert, when);
                }
            }
        );
    }

}
