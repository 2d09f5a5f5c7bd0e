/*
 * Answers data performance queries from a cube data store opened on "DataPerformance". The two
 * mobile-side queries are keyed by a cell identifier, a time and an optional subscription. The
 * Wi-Fi query is keyed by an int BSSID and a time only. Each call runs inside the inherited
 * execute under the "DATA_PERFORMANCE_MANAGER" tag, with its own operation name.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.cube.EQDataAccessResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQMobilePerfResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQWifiPerfResults;
import com.v3d.equalcore.internal.cube2.CubeDataStore;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.concurrent.Callable;

/**
 * Client endpoint for data performance queries.
 */
public class DataPerformanceEndpoint extends RetryingCallExecutor {


    @NonNull
    private final CubeDataStore performanceCube;

    public DataPerformanceEndpoint(@NonNull Context context, @NonNull SessionFactory factory, @NonNull ClientRegistry clientRegistry) {
        super(context, factory, clientRegistry);


        // All three maps are read from this one store instance.
        performanceCube = new CubeDataStore(context, "DataPerformance");
    }

    @NonNull
    public EQMobilePerfResults getMobilePerformanceMap(final int cgi, final long time, @Nullable final Integer subscriptionId) {

        // The subscription may be null and reaches the store unchanged.
        return execute("DATA_PERFORMANCE_MANAGER", "MOBILE_PERFORMANCE_MAP",
                new Callable<EQMobilePerfResults>() {
                    @Override
                    public EQMobilePerfResults call() {
                        return performanceCube.getMobilePerformanceMap(cgi, time, subscriptionId);
                    }
                });
    }

     @NonNull
     public EQWifiPerfResults getWifiPerformanceMap(final int bssid, final long time) {
        // The Wi-Fi query takes no subscription argument, so its results are not filtered per SIM
        // at this level.
        return execute("DATA_PERFORMANCE_MANAGER", "WIFI_PERFORMANCE_MAP",
                new Callable<EQWifiPerfResults>() {
                    @Override
                    public EQWifiPerfResults call() {
                        return performanceCube.getWifiPerformanceMap(bssid, time);
                    }
                });
    }

    @NonNull
    public EQDataAccessResults getDataAccessMap(final int cgi, final long time, @Nullable final Integer subscriptionId) {
        return execute("DATA_PERFORMANCE_MANAGER", "DATA_ACCESS_MAP",
                new Callable<EQDataAccessResults>() {
                    @Override
                    public EQDataAccessResults call() {
                        // This uses the same cgi, time and subscription keys as the mobile
                        // performance map, but reads the store's data access query.
                        return performanceCube.getDataAccessMap(cgi, time, subscriptionId);
                    }
                });
    }

}
