/*
 * A single-method listener that GatewayManager calls after it stores the selected fetcher, so
 * getGatewayDataFetcher already returns that fetcher inside the callback.
 */
package com.v3d.android.library.gateway.callback;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;

/**
 * Notified once a gateway selection has ended, with the fetcher that answered first, or null.
 */
public interface GatewayDataFetcherSelectorCallback {

    void onSelectionComplete(@Nullable GatewayDataFetcher fetcher);
}
