package com.v3d.android.library.gateway.model.abstracts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface GatewayData {
    abstract class Builder<T> {

        /** The failed APIs and their exceptions */
        @NonNull
        public Map<GatewayAPI, Exception> mMapOfFailedAPIs = new ConcurrentHashMap<>();

        /**
         * Creates the data from current builder state.
         */
        @Nullable
        public abstract T build();

    }
}
