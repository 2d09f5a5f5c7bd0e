/*
 * Masks an integer to its low 16 bits, ignoring the sources: -1 becomes 65535 and 70000 becomes
 * 4464.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.mapping.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.indicator.IndicatorConverter2;

public class Uint16Mapper<S> implements IndicatorConverter2<S,Integer,Integer> {
    @Nullable
    @Override
    public Integer convert(@NonNull Integer value, @NonNull S sources) {
        return 0xFFFF & value;
    }
}
