package com.v3d.equalcore.internal.indicator;

/**
 * Turns a raw value of an indicator into its final form.
 *
 * @param <S> the element the value was read from
 * @param <I> the raw value
 * @param <O> the converted value
 */
public interface IndicatorConverter2<S, I, O> {

    /**
     * @return the converted value, or null when this converter can't convert it
     */
    O convert(I value, S element);
}
