/*
 * Rule whose value is an ApplicationInfo; its CREATOR forwards unmarshalling to ApplicationRule.
 */
package com.v3d.equalcore.external.manager.alerting.rule;

import android.os.Parcel;
import android.os.Parcelable;

import android.content.pm.ApplicationInfo;

import com.v3d.equalcore.internal.alerting.engine.rule.ApplicationRule;

/**
 * The application whose usage an alert watches.
 */
public interface EQApplicationRule extends EQAlertRuleBase<ApplicationInfo> {

    Parcelable.Creator<EQApplicationRule> CREATOR = new Parcelable.Creator<EQApplicationRule>() {
        @Override
        public EQApplicationRule createFromParcel(Parcel in) {
            // ApplicationRule's creator reads the parcel; this interface holds no format of its
            // own.
            return ApplicationRule.CREATOR.createFromParcel(in);
        }

        @Override
        public ApplicationRule[] newArray(int size) {
            // The array is ApplicationRule[]; storing another EQApplicationRule implementation
            // throws ArrayStoreException.
            return new ApplicationRule[size];
        }
    };
}
