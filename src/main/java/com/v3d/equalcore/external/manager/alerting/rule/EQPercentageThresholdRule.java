/*
 * Threshold rule whose value and used value are Doubles, so either can be null; its CREATOR
 * forwards to PercentageThresholdRule.
 */
package com.v3d.equalcore.external.manager.alerting.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.rule.PercentageThresholdRule;

/**
 * The share of a limit at which an alert triggers.
 */
public interface EQPercentageThresholdRule extends EQAlertRule<Double> {

    Parcelable.Creator<EQPercentageThresholdRule> CREATOR = new Parcelable.Creator<EQPercentageThresholdRule>() {
        @Override
        public EQPercentageThresholdRule createFromParcel(Parcel in) {
            // Forwards so the concrete class alone defines how the rule is read from a Parcel.
            return PercentageThresholdRule.CREATOR.createFromParcel(in);
        }

        @Override
        public PercentageThresholdRule[] newArray(int size) {
            // The runtime type is PercentageThresholdRule[], so other implementations cannot be
            // stored in it.
            return new PercentageThresholdRule[size];
        }
    };
}
