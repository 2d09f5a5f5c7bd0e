/*
 * Parcelable rule whose value is a Boolean flag for showing a notification. The flag is written to
 * the parcel as a single int, 1 for true and 0 otherwise. CREATOR lets the platform rebuild the
 * rule from a parcel.
 */
package com.v3d.equalcore.internal.alerting.engine.rule;

import android.os.Parcel;
import android.os.Parcelable;

import com.v3d.equalcore.external.manager.alerting.rule.EQShowNotificationRule;

/**
 * Rule that has a {@link Boolean} object as value
 */
public class ShowNotificationRule extends BaseRule<Boolean> implements EQShowNotificationRule {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both null and false are written as 0, so after unparcelling value is never null and an
        // unset rule reads back as false.
        dest.writeInt(value != null && value ? 1 : 0);
    }

    public ShowNotificationRule() {
        super();
    }

    /**
     * Reads exactly the one int that writeToParcel writes; the two must stay in step or any later
     * parcel fields shift.
     */
    protected ShowNotificationRule(Parcel in) {
        // Only 1 maps to true. Any other int reads as false.
        value = in.readInt() == 1;
    }

    public static final Parcelable.Creator<ShowNotificationRule> CREATOR
            = new Parcelable.Creator<ShowNotificationRule>() {
        public ShowNotificationRule createFromParcel(Parcel in) {
            return new ShowNotificationRule(in);
        }

        public ShowNotificationRule[] newArray(int size) {
            return new ShowNotificationRule[size];
        }
    };
}
