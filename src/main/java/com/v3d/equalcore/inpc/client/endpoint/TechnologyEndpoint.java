/*
 * Reads mean and best technology maps from a technology cube database. Each read is wrapped in a
 * Callable and run by the inherited retrying executor under the TECHNOLOGY_MANAGER key. The
 * database object is created once in the constructor and shared by both getters, which return
 * whatever execute yields, and that may be null.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.external.manager.result.data.cube.EQBestTechnologyResults;
import com.v3d.equalcore.external.manager.result.data.cube.EQMeanTechnologyResults;
import com.v3d.equalcore.internal.cube.technology.TechnoCubeDatabase;
import com.v3d.equalcore.service.connector.RetryingCallExecutor;

import java.util.concurrent.Callable;

public class TechnologyEndpoint extends RetryingCallExecutor {

    @NonNull
    private final TechnoCubeDatabase technologyResults;

    public TechnologyEndpoint(@NonNull Context context, @NonNull SessionFactory sessionFactory,
                              @NonNull ClientRegistry clientRegistry) {
        super(context, sessionFactory, clientRegistry);
        // Built with the caller's context and the name Techno, not received through a binder, so
        // both getters read this object directly.
        technologyResults = new TechnoCubeDatabase(context, "Techno");
    }

    @Nullable
    public EQMeanTechnologyResults getMeanTechnology(final int type, final long cubeType, @Nullable final Integer slot) {
        // type, cubeType and slot are passed to the cube query unchanged, and a null slot is
        // forwarded as null.
        return execute("TECHNOLOGY_MANAGER", "MEAN_TECHNOLOGY_MAP", new Callable<EQMeanTechnologyResults>() {
            @Override
            public EQMeanTechnologyResults call() {
                return technologyResults.getMeanTechnoMap(type, cubeType, slot);
            }
        });
    }

    @Nullable
    public EQBestTechnologyResults getBestTechnology(final int type, final long cubeType, @Nullable final Integer slot) {
        // Same pattern as getMeanTechnology, with the best-technology query and its own operation
        // key.
        return execute("TECHNOLOGY_MANAGER", "BEST_TECHNOLOGY_MAP", new Callable<EQBestTechnologyResults>() {
            @Override
            public EQBestTechnologyResults call() {
                return technologyResults.getBestTechnoMap(type, cubeType, slot);
            }
        });
    }

}
