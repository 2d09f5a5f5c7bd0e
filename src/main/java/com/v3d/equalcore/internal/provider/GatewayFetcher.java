package com.v3d.equalcore.internal.provider;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.gateway.model.raw.RawGateway;

import java.util.List;

/**
 * Interface used to implement Fetcher to retrieve a {@link RawGateway}
 */
public interface GatewayFetcher {

    /**
     * Method to obtain a Gateway based on a specified list of {@link GatewayDataFetcherConfiguration}
     * @param fetcherConfigurations List of fetcher configurations that should be used
     * @return {@link RawGateway} as the result of the fetch, or null
     */
    @Nullable RawGateway fetchGateway(@Nullable List<GatewayDataFetcherConfiguration> fetcherConfigurations);
}
