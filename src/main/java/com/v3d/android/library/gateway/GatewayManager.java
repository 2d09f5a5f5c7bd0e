/*
 * Wraps a GatewaySelector built from the Wi-Fi service, the context, new AuthKeys and the caller's
 * handler, and stores the fetcher that each selection reports. The static reference to the current
 * manager is replaced on construction, and again whenever a selection finds a fetcher, so
 * getInstance returns null until a manager exists. The fetcher field is volatile because the
 * result is posted through the handler, which may run on another thread than the callers of
 * getGatewayDataFetcher.
 */
package com.v3d.android.library.gateway;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.callback.GatewayDataFetcherSelectorCallback;
import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;

import java.util.List;

import app.gateway.fetch.AuthKeys;
import app.gateway.fetch.GatewaySelector;

/**
 * Selects the gateway fetcher for the SDK and keeps the one selected. The gateway calls read the
 * session of the current manager's fetcher through {@link #getInstance()}.
 */
public class GatewayManager {

    /** The last manager created, or that selected a fetcher */
    @Nullable
    private static volatile GatewayManager sInstance;

    @NonNull
    private final GatewaySelector mSelector;

    @Nullable
    private volatile GatewayDataFetcher mGatewayDataFetcher;

    /**
     * @param handler The handler the selection result is posted to
     */
    public GatewayManager(@NonNull Context context, @NonNull Handler handler) {
        // The Wi-Fi service comes from the application context rather than the given one, so the
        // manager does not hold on to a shorter-lived context through it.
        mSelector = new GatewaySelector((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE), context, new AuthKeys(), handler);
        sInstance = this;
    }

    /**
     * Not synchronized; the volatile field makes the latest assignment visible to every caller.
     */
    public static GatewayManager getInstance() {
        return sInstance;
    }

    /**
     * @return The fetcher of the last selection, null if it found none
     */
    @Nullable
    public GatewayDataFetcher getGatewayDataFetcher() {
        return mGatewayDataFetcher;
    }

    /**
     * Races a fetcher per configuration; the callback gets the first that answers, or null. A call
     * made while a selection runs is ignored.
     */
    public void selectGateway(@NonNull List<GatewayDataFetcherConfiguration> configurations, @NonNull GatewayDataFetcherSelectorCallback callback) {
        mSelector.select(configurations, fetcher -> {
            // Every result overwrites the stored fetcher, so a selection that finds none resets it
            // to null.
            mGatewayDataFetcher = fetcher;
            // Only a selection that finds a fetcher takes back the static instance, so among
            // several managers the one whose selection last found a fetcher wins.
            if (fetcher != null) {
                sInstance = this;
            }
            callback.onSelectionComplete(fetcher);
        });
    }
}
