/*
 * Runs extractors, then converters, then one validator over an element, and stores the outcome in
 * value for getValue to read later.
 */
package com.v3d.equalcore.internal.indicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * Resolves an indicator from an element: the extractors are tried in their order, each raw value
 * goes through the converters (the first that gives a value wins; without converters the raw value
 * is kept), and the first value that the validator accepts is the result. The last result is kept.
 *
 * @param <S> the element
 * @param <I> the raw value
 * @param <O> the final value
 */
public class IndicatorResolver<S, I, O> {

    @NonNull
    private final List<? extends IndicatorExtractor2<S, I>> extractors;
    @Nullable
    private final List<? extends IndicatorConverter2<S, I, O>> converters;
    @NonNull
    private final IndicatorValidator2<S, O> validator;
    @Nullable
    private O value;

    public IndicatorResolver(@NonNull List<? extends IndicatorExtractor2<S, I>> extractors,
                             @Nullable List<? extends IndicatorConverter2<S, I, O>> converters,
                             @NonNull IndicatorValidator2<S, O> validator) {
        this.extractors = extractors;
        this.converters = converters;
        this.validator = validator;
    }

    @Nullable
    public O resolve(@NonNull S element) {
        // Cleared first, so a resolve that finds nothing leaves getValue at null instead of
        // showing the previous result.
        value = null;
        for (IndicatorExtractor2<S, I> extractor : extractors) {
            // Null entries in the extractor list are skipped instead of failing.
            if (extractor == null) {
                continue;
            }
            I raw = extractor.resolve(element);
            if (raw == null) {
                continue;
            }
            // Example: extractor A gives null and is skipped; extractor B gives "42", and a
            // converter turns it into 42. If the validator accepts 42, it becomes the value; if it
            // rejects it, the next extractor is tried.
            O converted = convert(raw, element);
            if (converted != null && validator.validate(converted, element)) {
                value = converted;
                break;
            }
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private O convert(@NonNull I raw, @NonNull S element) {
        if (converters == null || converters.isEmpty()) {
            return (O) raw;
        }
        for (IndicatorConverter2<S, I, O> converter : converters) {
            O converted = converter.convert(raw, element);
            if (converted != null) {
                return converted;
            }
        }
        // No converter gave a value, so resolve moves on to the next extractor.
        return null;
    }

    /**
     * @return the value of the last resolve, null when it gave none
     */
    @Nullable
    public O getValue() {
        return value;
    }
}
