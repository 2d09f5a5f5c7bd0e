/*
 * Answers hands-free usage queries from one hands-free cube database. Each method runs a single
 * cube aggregate or row query inside the inherited execute, and the from, to and subscription
 * filters pass through unchanged. All nine methods use the same "HANDS_FREE_MANAGER" / "LIST"
 * tags. Those tags therefore do not tell the queries apart, and only the cube method each Callable
 * calls does.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.result.data.full.EQHandsFreeData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.external.manager.result.enums.EQWiFiStatus;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeType;
import com.v3d.equalcore.external.manager.result.enums.HandsFreeVoiceStatus;
import com.v3d.equalcore.external.manager.result.enums.ProximityType;
import com.v3d.equalcore.internal.database2.HandsFreeCubeDatabase;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Client endpoint for hands-free usage queries.
 */
public class HandsFreeEndpoint extends RetryingCallExecutor {

    private final HandsFreeCubeDatabase handsFreeCube;

    public HandsFreeEndpoint(Context context, SessionFactory factory, ClientRegistry clientRegistry) {
        super(context, factory, clientRegistry);
        // Unlike the other endpoints here, this cube is built from the context alone, with no
        // database name passed.
        handsFreeCube =  new HandsFreeCubeDatabase(context);
    }

    @NonNull
    public HashMap<HandsFreeType, Long> getHandsFreeTypeMap(@Nullable final Long from, @Nullable final Long to, @Nullable final Integer subscriptionId) {
        // Returns the cube's totals keyed by hands-free type. A null from, to or subscriptionId
        // reaches the cube unchanged, and the cube decides how an absent filter applies.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<HashMap<HandsFreeType, Long>>() {
                    @Override
                    public HashMap<HandsFreeType, Long> call() {
                        return handsFreeCube.getHandsFreeTypeTotals(from, to, subscriptionId);
                    }
                });
    }

    @NonNull
    public HashMap<EQNetworkStatus, Long> getNetworkStatusMap(@Nullable final Long from, @Nullable final Long to, @Nullable final Integer subscriptionId) {
        // This reads the per-status totals query. getNetworkStatusDurations below returns the same
        // key type from a different cube query.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<HashMap<EQNetworkStatus, Long>>() {
                    @Override
                    public HashMap<EQNetworkStatus, Long> call() {
                        return handsFreeCube.getNetworkStatusTotals(from, to, subscriptionId);
                    }
                });
    }

    @NonNull
    public HashMap<ProximityType, Long> getProximityMap(@Nullable final Long from, @Nullable final Long to, @Nullable final Integer subscriptionId) {
        // Totals are keyed by proximity type.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<HashMap<ProximityType, Long>>() {
                    @Override
                    public HashMap<ProximityType, Long> call() {
                        return handsFreeCube.getProximityTypeTotals(from, to, subscriptionId);
                    }
                });
    }

    @NonNull
    public HashMap<Integer, Long> getIntegerKeyMap(@Nullable final Long from, @Nullable final Long to, @Nullable final Integer subscriptionId) {
        // The keys here are plain Integers taken from the cube's code totals query, not an enum.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<HashMap<Integer, Long>>() {
                    @Override
                    public HashMap<Integer, Long> call() {
                        return handsFreeCube.getCodeTotals(from, to, subscriptionId);
                    }
                });
    }

    @NonNull
    public HashMap<EQNetworkStatus, Long> getNetworkStatusDurations(@Nullable final Long from, @Nullable final Long to, @Nullable final Integer subscriptionId) {
        // Same key type as getNetworkStatusMap, but filled from the cube's durations query rather
        // than its totals query.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<HashMap<EQNetworkStatus, Long>>() {
                    @Override
                    public HashMap<EQNetworkStatus, Long> call() {
                        return handsFreeCube.getNetworkStatusDurations(from, to, subscriptionId);
                    }
                });
    }

    @NonNull
    public HashMap<HandsFreeVoiceStatus, Long> getHandsFreeVoiceStatusMap(@Nullable final Long from, @Nullable final Long to, @Nullable final Integer subscriptionId) {
        // Totals are keyed by voice status.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<HashMap<HandsFreeVoiceStatus, Long>>() {
                    @Override
                    public HashMap<HandsFreeVoiceStatus, Long> call() {
                        return handsFreeCube.getVoiceStatusTotals(from, to, subscriptionId);
                    }
                });
    }

    @NonNull
    public HashMap<EQWiFiStatus, Long> getWifiStatusMap(@Nullable final Long from, @Nullable final Long to, @Nullable final Integer subscriptionId) {
        // Totals are keyed by Wi-Fi status.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<HashMap<EQWiFiStatus, Long>>() {
                    @Override
                    public HashMap<EQWiFiStatus, Long> call() {
                        return handsFreeCube.getWiFiStatusTotals(from, to, subscriptionId);
                    }
                });
    }

    public List<EQHandsFreeData> getHandsFreeDataList(final Long from, final Long to, @Nullable final Integer subscriptionId) {
        // This returns the cube's individual hands-free rows for the range rather than a map of
        // aggregates. from and to carry no nullability annotation here.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<List<EQHandsFreeData>>() {
                    @Override
                    public List<EQHandsFreeData> call() {
                        return handsFreeCube.getHandsFreeData(from, to, subscriptionId);
                    }
                });
    }

    @NonNull
    public HashMap<EQNetworkGeneration, Long> getNetworkGenerationMap(@Nullable final Long from, @Nullable final Long to,  @Nullable final Integer subscriptionId) {
        // Totals are keyed by network generation.
        return execute("HANDS_FREE_MANAGER", "LIST",
                new Callable<HashMap<EQNetworkGeneration, Long>>() {
                    @Override
                    public HashMap<EQNetworkGeneration, Long> call() {
                        return handsFreeCube.getNetworkGenerationTotals(from, to, subscriptionId);
                    }
                });

    }
}
