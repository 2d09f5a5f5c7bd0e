/*
 * Turns a gateway description string into GatewayDataFetcherConfiguration objects. Sections split
 * on ';' are parsed one by one as comma-separated type, protocol and optional address, and
 * malformed sections are dropped.
 */
package com.v3d.equalcore.internal.configuration.model.scenario.step.shooter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MScoreStepConfigParser implements Serializable {
    @VisibleForTesting
    @Nullable
    GatewayDataFetcherConfiguration createGatewayDataFetcherConfiguration(@NonNull String gatewaySection) {
        GatewayDataFetcherConfiguration result = null;
        // The -1 limit keeps trailing empty fields, so "t,p," gives three entries, the last being
        // an empty address.
        String[] credentialsSection = gatewaySection.split(",", -1);

        if (credentialsSection.length > 0 && !credentialsSection[0].isEmpty()) {
            GatewayDataFetcherConfiguration.Builder builder = new GatewayDataFetcherConfiguration.Builder();
            builder.setType(credentialsSection[0]);

            GatewayDataFetcherConfiguration.Protocol protocol;
            // An unrecognised or missing protocol leaves result null, so a type alone, such as
            // "t", is discarded.
            if (credentialsSection.length > 1 && credentialsSection[1] != null && (protocol = GatewayDataFetcherConfiguration.Protocol.getProtocol(
                    credentialsSection[1])) != null) {
                builder.setProtocol(protocol);

                if (credentialsSection.length > 2 && !credentialsSection[2].isEmpty()) {
                    builder.setAddress(credentialsSection[2]);
                }
                // Only reached with both a type and a protocol; the address stays unset when it is
                // empty or absent.
                result = builder.build();
            }
        }

        return result;
    }

    @NonNull
    public List<GatewayDataFetcherConfiguration> getGatewayDataFetcherConfigurations(@NonNull String gatewaySections) {
        List<GatewayDataFetcherConfiguration> result = new ArrayList<>();
        // An empty section, such as the middle one of "a;;b", yields null and is skipped, so the
        // list may be empty but is never null.
        for (String gatewaySection : gatewaySections.split(";")) {
            GatewayDataFetcherConfiguration config = createGatewayDataFetcherConfiguration(gatewaySection);
            if (config != null) {
                result.add(config);
            }
        }
        return result;
    }
}
