package com.v3d.equalcore.internal.alerting.engine.rule;

import com.v3d.equalcore.external.manager.alerting.rule.EQAlertRule;

/**
 * Base rule that has a used value and a limit value (e.g. you have consumed 278 bytes and the limit is 900 bytes)
 */
public abstract class UsedValueRule<T> extends BaseRule<T> implements EQAlertRule<T> {
    /**
     * Used value
     */
    protected T usedValue;
    /**
     * Null unless a subclass sets it. The threshold subclasses start it at zero.
     */
    @Override
    public T getUsedValue() {
        return usedValue;
    }
}
