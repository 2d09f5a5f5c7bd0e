/*
 * Accepts only while the screen is off and rejects with SCREEN_IS_TURNED_ON otherwise.
 * RuleChainFactory adds it in SSM mode unless user activity is bypassed.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

public class ScreenOnRule implements Rule2 {

    @NonNull
    @Override
    public RuleResult evaluate(@NonNull DeviceState deviceState) {
        if (deviceState.isScreenOn()) {
            return RuleResult.rejected(RejectedReason.SCREEN_IS_TURNED_ON);
        } else
            return RuleResult.success();
    }
}
