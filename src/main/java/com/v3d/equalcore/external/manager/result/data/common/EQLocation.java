/*
 * A parcelable location: boxed coordinates that may be null, a primitive accuracy, and address,
 * city and zip code strings.
 */
package com.v3d.equalcore.external.manager.result.data.common;

import android.os.Parcelable;

public interface EQLocation extends Parcelable {
    Double getLatitude();

    Double getLongitude();

    double getAccuracy();

    String getAddress();

    String getCity();

    String getZipCode();
}
