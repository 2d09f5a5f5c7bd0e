/*
 * Declares the Long value column BEST_CUSTOMER_RAD_BEARER, filled from each BearerSnapshot's
 * generation and combined with Aggregates.maxLong. The cube and its selector share this static
 * instance, so its column name links stored and queried rows.
 */
package com.v3d.equalcore.internal.services.usermetrics.cubes.bearer;

import com.v3d.equalcore.internal.cube.Aggregates;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

/* package */ class BearerGenerationMetrics {
    /**
     * Generation value as a int.
     */
    static final Value<Long> bearerGenerationMetric =
            new Value<Long>(
                    "BEST_CUSTOMER_RAD_BEARER",
                    Aggregates.maxLong,
                    0L) {
                @Override
                public List<Long> getValues(CubeEvent event) {
                    List<Long> values = new ArrayList<>(1);

                    if (event instanceof BearerSnapshot) {
                        BearerSnapshot snapshot = (BearerSnapshot) event;
                        values.add(Long.valueOf(snapshot.getGeneration()));
                    }
                    // Events other than BearerSnapshot leave the list empty, and that case returns
                    // null instead of an empty list.
                    if(values.size() == 0) {
                        return null;
                    } else {
                        return values;
                    }
                }
            };
}
