/*
 * Single-method check that IndicatorResolver uses to keep or reject each converted value.
 */
package com.v3d.equalcore.internal.indicator;

/**
 * Accepts or rejects a value of an indicator.
 *
 * @param <S> the element the value was read from
 * @param <O> the value
 */
public interface IndicatorValidator2<S, O> {

    boolean validate(O value, S element);
}
