/*
 * Serves coverage and netstat results for a timestamp from a coverage cube reader opened on
 * "Coverage". Each query comes in two overloads: one without a subscription, which passes null to
 * the reader, and one that passes a subscription id. Every call runs inside the inherited execute
 * under the "COVERAGE_MANAGER" tag.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.cube.EQCoverageResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQNetstatResults;
import com.v3d.equalcore.internal.coverage.CubeCoverageReader;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.concurrent.Callable;

/**
 * Client endpoint for coverage and netstat queries.
 */
public class CoverageEndpoint extends RetryingCallExecutor {


    @NonNull
    private final CubeCoverageReader coverageCube;

    public CoverageEndpoint(@NonNull Context context, @NonNull SessionFactory factory, @NonNull ClientRegistry clientRegistry
    ) {
        super(context, factory, clientRegistry);


        // One reader instance serves all four query methods.
        coverageCube = new CubeCoverageReader(context, "Coverage");
    }

    @NonNull
    public EQCoverageResults getCoverageResults(final long timeStamp) {
        return execute("COVERAGE_MANAGER", "COVERAGE_RESULTS",
                new Callable<EQCoverageResults>() {
                    @Override
                    public EQCoverageResults call() {
                        // A null subscription is passed, so the reader decides how an absent
                        // subscription filters the results.
                        return coverageCube.getCoverageResults(timeStamp, null);
                    }
                });
    }

    @NonNull
    public EQNetstatResults getNetstatResults(final long timeStamp) {
        return execute("COVERAGE_MANAGER", "NETSTAT_RESULTS",
                new Callable<EQNetstatResults>() {
                    @Override
                    public EQNetstatResults call() {
                        // Like the coverage overload without a subscription, this passes null for
                        // the subscription.
                        return coverageCube.getNetstatResults(timeStamp, null);
                    }
                });
    }

    @NonNull
    public EQCoverageResults getCoverageResults(final long timeStamp, final int subscriptionId) {
        // This overload reuses the operation name of the null-subscription overload, so the tags
        // alone do not show which overload ran.
        return execute("COVERAGE_MANAGER", "COVERAGE_RESULTS",
                new Callable<EQCoverageResults>() {
                    @Override
                    public EQCoverageResults call() {
                        // The int subscription id is autoboxed to match the reader's nullable
                        // parameter, so this path never passes null.
                        return coverageCube.getCoverageResults(timeStamp, subscriptionId);
                    }
                });
    }

    @NonNull
    public EQNetstatResults getNetstatResults(final long timeStamp, final int subscriptionId) {
        // This mirrors the coverage overload with a subscription, and the operation name is again
        // shared with the null-subscription form.
        return execute("COVERAGE_MANAGER", "NETSTAT_RESULTS",
                new Callable<EQNetstatResults>() {
                    @Override
                    public EQNetstatResults call() {
                        return coverageCube.getNetstatResults(timeStamp, subscriptionId);
                    }
                });
    }
}
