/*
 * Adds the amount used so far to a rule's configured value.
 */
package com.v3d.equalcore.external.manager.alerting.rule;

/**
 * The threshold of an alert, with the value used so far.
 *
 * @param <T> the type of its value
 */
public interface EQAlertRule<T> extends EQAlertRuleBase<T> {

    T getUsedValue();
}
