/*
 * Chooses the request handler for a local-server request from its "type" query parameter.
 * "shooter" and "scoring" get operations whose step configs AniteStepConfigFactory builds from the
 * server config and the request parameters. A missing, empty or unknown type gets a
 * ReportRequestHandler over the KPI provider. Each client handler creates one factory and uses it
 * for its single request.
 */
package com.v3d.equalcore.internal.anite.client;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.internal.anite.client.i.d.ReportRequestHandler;
import com.v3d.equalcore.internal.anite.client.i.RequestHandler;
import com.v3d.equalcore.internal.anite.client.operation.shooter.AniteOperationScoring;
import com.v3d.equalcore.internal.anite.client.operation.shooter.AniteOperationShooter;
import com.v3d.equalcore.internal.anite.client.operation.shooter.AniteStepConfigFactory;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.GpsRoamingCriteria;

import java.net.MalformedURLException;
import java.util.HashMap;

/**
 * Factory create operation for a given config and a given type
 */
final class AniteOperationFactory implements AniteServerParams {

    /**
     * Builds shooter and scoring step configs from the server config plus the request's query
     * parameters.
     */
    private final AniteStepConfigFactory stepConfigFactory;

    AniteOperationFactory() {
        stepConfigFactory = new AniteStepConfigFactory();
    }

    /**
     * Create an operation of the given type and with the given config
     *
     * @throws MalformedURLException If url is malformed
     */
    @NonNull
    RequestHandler createOperation(@NonNull Context context,
                                          @NonNull ManagerRegistry settings,
                                          @NonNull KpiProviderService dataProvider,
                                          @NonNull KpiAnonymousFilter anonymousFilter,
                                          @NonNull Looper looper,
                                          @NonNull GpsRoamingCriteria config,
                                          @NonNull HashMap<String, String> inputParams) throws MalformedURLException {

        String stepType = inputParams.get("type");

        // isEmpty treats a missing key and an empty value alike. It also keeps null out of the
        // string switch below, where it would throw.
        if (TextUtils.isEmpty(stepType)) {
            return new ReportRequestHandler(dataProvider);
        }
        // Matching is case-sensitive, so "Shooter" falls to the default report handler. A
        // MalformedURLException declared by this method propagates to AniteClientHandler, which
        // answers with a 500.
        switch (stepType) {
            case "shooter":
                return new AniteOperationShooter(
                        context,
                        stepConfigFactory.createShooterConfig(config, inputParams),
                        settings,
                        dataProvider,
                        anonymousFilter,
                        looper
                );
            case "scoring":
                return new AniteOperationScoring(
                        context,
                        stepConfigFactory.createScoringConfig(config, inputParams),
                        settings,
                        dataProvider,
                        anonymousFilter,
                        looper
                );
            default:
                return new ReportRequestHandler(dataProvider);
        }

    }

}
