/*
 * Runs an ordered list of rules against one DeviceState and returns the first rejection, or
 * success when every rule accepts.
 */
package com.v3d.equalcore.internal.scenario.doctor;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.scenario.doctor.rule.Rule2;

import java.util.ArrayList;

public final class RuleChain {

    @NonNull
    private final ArrayList<Rule2> rules;

    RuleChain(@NonNull ArrayList<Rule2> rules) {
        this.rules = rules;
    }

    /**
     * An empty list yields success. Order matters because only the first rejected reason is
     * reported and later rules are not evaluated.
     */
    public RuleResult evaluate(@NonNull DeviceState state) {
        for (Rule2 rule : rules) {
            RuleResult result = rule.evaluate(state);
            if (!result.isAccepted()) {
                return result;
            }
        }
        return RuleResult.success();
    }
}
