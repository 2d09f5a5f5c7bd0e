/*
 * Takes a HandsFreeDetection and returns a non-null AsyncTask2 for that detection.
 */
package com.v3d.equalcore.internal.api;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.handsfreedetection.HandsFreeDetection;
import com.v3d.equalcore.internal.utils.concurrent.AsyncTask2;

public interface HandsFreeApi extends Api {
    @NonNull
    AsyncTask2 getHandsFreeDetection(HandsFreeDetection handsFreeDetection);
}
