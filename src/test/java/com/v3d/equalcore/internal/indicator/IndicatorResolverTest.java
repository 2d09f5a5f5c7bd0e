/*
 * Checks that IndicatorResolver tries its extractors in order, runs each value through any
 * converters, and keeps the first value the validator accepts, which getValue then returns.
 */
package com.v3d.equalcore.internal.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IndicatorResolverTest {

    private final IndicatorExtractor2<String, String> missing = element -> null;
    private final IndicatorExtractor2<String, String> tooLong = element -> "20801";
    private final IndicatorExtractor2<String, String> shortCode = element -> "208";
    /**
     * Accepts only values of at most three characters, so "20801" (five characters) is refused and
     * "208" (three) passes.
     */
    private final IndicatorValidator2<String, String> maxLength3 = (value, element) -> value.length() <= 3;

    @Test
    public void takesTheFirstExtractedValueThatTheValidatorAccepts() {
        IndicatorResolver<String, String, String> resolver =
                new IndicatorResolver<>(Arrays.asList(missing, tooLong, shortCode), null, maxLength3);
        // Trace: missing gives null and is passed over, tooLong gives five characters and is
        // rejected, and shortCode gives "208", which is kept.
        assertEquals("208", resolver.resolve("sim"));
        assertEquals("208", resolver.getValue());
    }

    @Test
    public void convertsBeforeValidatingAndForgetsTheLastValue() {
        List<IndicatorConverter2<String, String, String>> converters =
                Arrays.asList((value, element) -> null, (value, element) -> value.substring(0, 3));
        IndicatorResolver<String, String, String> resolver =
                new IndicatorResolver<>(Collections.singletonList(tooLong), converters, maxLength3);
        assertEquals("208", resolver.resolve("sim"));

        IndicatorResolver<String, String, String> none =
                new IndicatorResolver<>(Collections.singletonList(tooLong), null, maxLength3);
        // With no converters, the only extracted value stays five characters long and is refused,
        // so resolve and getValue both give null.
        assertNull(none.resolve("sim"));
        assertNull(none.getValue());
    }
}
