/*
 * Settable typed value of one alert setting, Parcelable so rules can be written to a Parcel.
 */
package com.v3d.equalcore.external.manager.alerting.rule;

import android.os.Parcelable;

/**
 * A setting of an alert.
 *
 * @param <T> the type of its value
 */
public interface EQAlertRuleBase<T> extends Parcelable {

    T getValue();

    void setValue(T value);
}
