package com.v3d.equalcore.internal.indicator;

/**
 * Reads a raw value of an indicator from an element.
 *
 * @param <S> the element read
 * @param <O> the value read
 */
public interface IndicatorExtractor2<S, O> {

    /**
     * @return the value, or null when the element doesn't give one
     */
    O resolve(S element);
}
