/*
 * A parcelable battery snapshot; the level is an Integer, which allows null.
 */
package com.v3d.equalcore.external.manager.result.data.common;

import android.os.Parcelable;

public interface EQBattery extends Parcelable {
    Integer getBatteryLevel();
}
