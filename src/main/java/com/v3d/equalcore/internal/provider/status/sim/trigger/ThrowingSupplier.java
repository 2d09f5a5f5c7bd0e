package com.v3d.equalcore.internal.provider.status.sim.trigger;

import androidx.annotation.NonNull;

/**
 * A replacement for the {@link java.util.function.Supplier}, which throws an exception.
 * @param <T> type of the result
 */
public interface ThrowingSupplier<T> {

    /**
     * Gets a result
     * @return a result
     * @throws Exception thrown if an error occurs
     */
    @NonNull
    T get() throws Exception;
}
