/*
 * Holds an ApplicationInfo as its rule value and moves it across a Parcel. The writer and the
 * private constructor handle that single field in the same way.
 */
package com.v3d.equalcore.internal.alerting.engine.rule;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.manager.alerting.rule.EQApplicationRule;

/**
 * Rule that has an {@link ApplicationInfo} object as value
 */
public class ApplicationRule extends BaseRule<ApplicationInfo> implements EQApplicationRule {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are 0, so no write-return options apply to the nested ApplicationInfo.
        dest.writeParcelable(value, 0);
    }

    public ApplicationRule() {
        super();
    }

    private ApplicationRule(Parcel in) {
        // The class loader of this class is used so the nested Parcelable can be resolved when it
        // is read back.
        value = in.readParcelable(ApplicationRule.class.getClassLoader());
    }

    public static final Parcelable.Creator<ApplicationRule> CREATOR
            = new Parcelable.Creator<ApplicationRule>() {
        public ApplicationRule createFromParcel(Parcel in) {
            return new ApplicationRule(in);
        }

        public ApplicationRule[] newArray(int size) {
            return new ApplicationRule[size];
        }
    };
}
