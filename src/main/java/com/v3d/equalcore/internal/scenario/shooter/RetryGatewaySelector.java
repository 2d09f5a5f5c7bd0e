/*
 * Asks a KPI provider service to fetch gateway data for a step's fetcher configurations, retrying
 * while the selection yields no fetcher. Both constructors take the configuration list from a
 * scoring or shooter step and start the attempt counter at zero. Each null result from the
 * callback increments the counter and calls selectGateway again, and a non-null result resets the
 * counter to zero.
 */
package com.v3d.equalcore.internal.scenario.shooter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.callback.GatewayDataFetcherSelectorCallback;
import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ScoringStepConfig;
import com.v3d.equalcore.internal.configuration.model.scenario.step.ShooterStepConfig;
import com.v3d.equalcore.internal.provider.KpiProviderService;

import java.util.List;

class RetryGatewaySelector {
    private final int maxRetries;
    private List<GatewayDataFetcherConfiguration> configurations;
    private int attempts;

    RetryGatewaySelector(@NonNull ScoringStepConfig configuration, int maxRetries) {
        configurations = configuration.getGatewayDataFetcherConfigurations();
        this.maxRetries = maxRetries;
        resetAttempts();
    }

    RetryGatewaySelector(@NonNull ShooterStepConfig configuration, int maxRetries) {
        configurations = configuration.getGatewayDataFetcherConfigurations();
        this.maxRetries = maxRetries;
        resetAttempts();
    }

    private void resetAttempts() {
        this.attempts = 0;
    }

    /**
     * Returns without fetching once attempts reaches maxRetries, so a maxRetries of zero or less
     * never fetches. With maxRetries 3 and three null selections, tries 1/3, 2/3 and 3/3 are
     * logged and the chain stops at attempts 3. The counter then stays at 3 because only a
     * successful selection resets it, so later calls also return without fetching.
     */
    void selectGateway(final KpiProviderService provider) {
        if (attempts < maxRetries) {
            EQLog.v("RetryGatewaySelector", "Gateway selection try " + (attempts + 1) + "/" + maxRetries);
            provider.fetchGatewayData(this.configurations, new GatewayDataFetcherSelectorCallback() {
                @Override
                public void onSelectionComplete(@Nullable GatewayDataFetcher fetcher) {
                    if (fetcher == null) {
                        attempts++;
                        selectGateway(provider);
                    } else {
                        resetAttempts();
                    }
                }
            });
        }

    }

}
