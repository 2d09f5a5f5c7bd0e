/*
 * Contract for one check in a RuleChain: given a device snapshot, return a RuleResult that is
 * either accepted or rejected with a reason.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

public interface Rule2 {

    @NonNull
    RuleResult evaluate(@NonNull DeviceState deviceState);

}
