package com.v3d.equalcore.internal.provider.impl.applications.volume;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;

import java.util.ArrayList;

/**
 *   an interface notified by the action handler
 */
interface ApplicationVolumeCallback {

    /**
     *   notified when we received new information
     * @param inputs : all inputs
     * @return true if the inputs were inserted else false
     */
    boolean onNewDataCollected(@NonNull final ArrayList<ApplicationVolumeInput> inputs);

    /**
     *  notified when we received an error
     * @param e : exception thrown
     * @param message : error message
     */
    void onError(@Nullable final Exception e, @NonNull final String message);

}
