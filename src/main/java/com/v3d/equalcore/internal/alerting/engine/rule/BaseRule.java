package com.v3d.equalcore.internal.alerting.engine.rule;

import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.alerting.rule.EQAlertRuleBase;

/**
 * Generic rule implementation
 * @param <T> Class this rule stores
 */
public abstract class BaseRule<T> implements EQAlertRuleBase<T> {

    /**
     * Rule value
     */
    @Nullable
    protected T value;


    @Override
    @Nullable
    public T getValue() {
        // Null until setValue is called or a parcel constructor fills it in.
        return value;
    }

    @Override
    public void setValue(@Nullable T value) {
        this.value = value;
    }
}
