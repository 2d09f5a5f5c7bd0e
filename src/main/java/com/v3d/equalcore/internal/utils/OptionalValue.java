/*
 * Wraps a possibly null value together with a flag recording whether a value was supplied at all,
 * so "supplied as null" can be told apart from "never supplied".
 */
package com.v3d.equalcore.internal.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.NoSuchElementException;

public class OptionalValue<T> {

    @Nullable
    private final T value;
    private final boolean present;

    /**
     * present is true even when value is null. isPresent and toString then report it as supplied,
     * while orElse and getOrThrow, which test the value itself, treat it as absent.
     */
    public OptionalValue(@Nullable T value) {
        this.value = value;
        this.present = true;
    }

    public OptionalValue() {
        this.value = null;
        this.present = false;
    }

    public T orElse(T defaultValue) {
        return value != null ? value : defaultValue;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    public boolean isPresent() {
        return present;
    }

    @Override
    public String toString() {
        return present ? String.valueOf(value) : "N/A";
    }

    @NonNull
    public T getOrThrow() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
