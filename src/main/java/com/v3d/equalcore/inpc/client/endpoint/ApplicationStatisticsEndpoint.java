/*
 * Answers application statistics queries from a query cube that the constructor builds once and
 * both query methods share. The data-usage query calls the cube directly. The per-application list
 * runs inside the inherited execute call, tagged with a manager name and an operation name. The
 * cube gets a SIM information wrapper, which in turn gets an anonymity filter, so SIM details
 * reach the cube only through that filter. Every nullable filter argument is passed to the cube
 * unchanged.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.equalcore.external.manager.applicationstatistics.ApplicationsDataUsage;
import com.v3d.equalcore.external.manager.result.data.full.EQApplicationStatisticsData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.sim.SimInformationWrapper;
import com.v3d.equalcore.internal.services.application.statistics.cube.read.ApplicationStatisticsQueryCube;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Client endpoint for application statistics queries.
 */
public class ApplicationStatisticsEndpoint extends RetryingCallExecutor {


    @NonNull
    private final ApplicationStatisticsQueryCube queryCube;

    public ApplicationStatisticsEndpoint(Context context, SessionFactory factory, ClientRegistry clientRegistry) {
        super(context, factory, clientRegistry);


        // This filter is built with false and an empty field list. Its only use is feeding the SIM
        // wrapper that is passed to the cube.
        KpiAnonymousFilter mAnonymousFilter = new KpiAnonymousFilter(false, Collections.<String>emptyList());
        SimInformationWrapper simInformationWrapper = new SimInformationWrapper(context, mAnonymousFilter);
        // The cube is opened on "CubeDatabase.db" with the number 15 and an interface label. It is
        // built once here and reused for the life of the endpoint.
        queryCube = new ApplicationStatisticsQueryCube(context, "CubeDatabase.db", 15, "ApplicationStatisticsCubeUserInterface", simInformationWrapper);
    }


    @NonNull
    public ApplicationsDataUsage getApplicationsVolumesExchanged(@Nullable final Long startTime, @Nullable final Long endTime, @Nullable final Integer subscriptionId) {
        // Unlike the list query, this goes straight to the cube without execute. So it carries no
        // manager or operation tags, and any exception from the cube reaches the caller directly.
        return queryCube.queryDataUsage(startTime, endTime, subscriptionId);
    }

    @NonNull
    public List<EQApplicationStatisticsData> getApplicationStatisticsList(@Nullable final Long startTime, @Nullable final Long endTime, @Nullable final String applicationPackageName, @Nullable final EQNetworkGeneration networkGeneration, @Nullable final Boolean trackAllNetworks, @Nullable final Integer subscriptionId) {
        return execute("APP_STATS_MANAGER", "LIST",
                new Callable<List<EQApplicationStatisticsData>>() {
                    @Override
                    public List<EQApplicationStatisticsData> call() {
                        // Copying the cube result into a new ArrayList gives each caller its own
                        // list instance. Editing that list cannot touch whatever collection the
                        // cube returned.
                        return new ArrayList<EQApplicationStatisticsData>(ApplicationStatisticsEndpoint.this.queryCube.queryStatistics(startTime, endTime, applicationPackageName, networkGeneration, trackAllNetworks, subscriptionId));
                    }
                });
    }

}
