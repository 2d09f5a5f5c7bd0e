/*
 * Checks a voice rule id against a fixed set and returns the id itself as the rule type; any other
 * id fails configuration parsing.
 */
package com.v3d.equalcore.internal.core.slm.voice.rules;

import com.v3d.equalcore.internal.configuration.exception.ConfigurationParsingException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Gives the rule type of a voice SLM rule of the server configuration: its id, when it is one of
 * the rules that SlmStatusCalculator evaluates.
 */
public class RuleTypeResolver {

    /**
     * The set is built once, when the class loads. Ids 7, 11 and 12 are absent, so resolve(7)
     * throws while resolve(8) returns 8.
     */
    private static final Set<Integer> RULE_TYPES = new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 6, 8, 9, 10, 13));

    public int resolve(int ruleId) throws ConfigurationParsingException {
        if (!RULE_TYPES.contains(ruleId)) {
            throw new ConfigurationParsingException("Unknown voice rule " + ruleId);
        }
        return ruleId;
    }
}
