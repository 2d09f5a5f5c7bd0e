/*
 * SIM rule whose value is an Integer slot; its CREATOR forwards unmarshalling to SimRule.
 */
package com.v3d.equalcore.external.manager.alerting.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.internal.alerting.engine.rule.SimRule;

/**
 * The SIM slot whose usage an alert watches.
 */
public interface EQSimRule extends EQAlertRuleBase<Integer> {

    Parcelable.Creator<EQSimRule> CREATOR = new Parcelable.Creator<EQSimRule>() {
        @Override
        public EQSimRule createFromParcel(Parcel in) {
            // Reading is left entirely to SimRule's creator.
            return SimRule.CREATOR.createFromParcel(in);
        }

        @Override
        public SimRule[] newArray(int size) {
            // The array is SimRule[]; storing another EQSimRule implementation throws
            // ArrayStoreException.
            return new SimRule[size];
        }
    };
}
