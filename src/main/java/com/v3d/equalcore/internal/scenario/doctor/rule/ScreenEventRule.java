/*
 * Accepts a step when one of its triggers is the screen event that matches the current screen
 * state. With no triggers it always accepts.
 */
package com.v3d.equalcore.internal.scenario.doctor.rule;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.configuration.model.scenario.StepTriggerConfig;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.scenario.doctor.DeviceState;
import com.v3d.equalcore.internal.scenario.doctor.RejectedReason;
import com.v3d.equalcore.internal.scenario.doctor.RuleResult;

import java.util.List;

public class ScreenEventRule implements Rule2 {

    @NonNull
    private final List<StepTriggerConfig> triggers;

    public ScreenEventRule(@NonNull List<StepTriggerConfig> triggers) {
        this.triggers = triggers;
    }

    @NonNull
    @Override
    public RuleResult evaluate(@NonNull DeviceState deviceState) {
        if (triggers.isEmpty())
            return RuleResult.success();

        boolean isScreenOn = deviceState.isScreenOn();

        // Triggers for other events never match, so a list of only non-screen triggers rejects.
        // Example: with the screen off and triggers SCREEN_ON then SCREEN_OFF, the second trigger
        // accepts.
        for (StepTriggerConfig trigger : triggers) {
            EQKpiEvents expectedEvent = trigger.getEvent();

            if ((isScreenOn && expectedEvent == EQKpiEvents.SCREEN_ON)
                    || (!isScreenOn && expectedEvent == EQKpiEvents.SCREEN_OFF))
                return RuleResult.success();
        }

        return RuleResult.rejected(RejectedReason.FILTERS_CONDITIONS_NOT_MET);
    }
}
