/*
 * Builds the chain used when nothing more specific is set up: the coverage rule, with a connected
 * Wi-Fi accepted, then the data rule. The first rejection stops the chain.
 */
package com.v3d.equalcore.internal.scenario.doctor;

import com.v3d.equalcore.internal.scenario.doctor.rule.DataRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.NetworkCoverageRule;
import com.v3d.equalcore.internal.scenario.doctor.rule.Rule2;

import java.util.ArrayList;

public final class DefaultRuleChainFactory {

    public RuleChain createDefault() {
        ArrayList<Rule2> rules = new ArrayList<>();

        rules.add(new NetworkCoverageRule(true));
        rules.add(new DataRule());

        return new RuleChain(rules);
    }
}
