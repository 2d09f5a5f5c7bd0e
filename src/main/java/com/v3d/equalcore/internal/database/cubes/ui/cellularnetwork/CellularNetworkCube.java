/*
 * Declares the "CellularNetwork" cube table and feeds it with finished measurement results. The
 * constructor registers five dimensions: UTC day, quadkey, subscription, measure type and
 * technology. It also registers two aggregated values. Their column names DATE, QUAD_KEY,
 * SUBSCRIPTION_ID, TYPE and TECHNO are the ones that CellularNetworkCubeReader filters and groups
 * on. insert first filters each incoming EQData by its class and by its end radio state, then
 * passes the accepted events to the inherited asynchronous storeAsync.
 */
package com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.full.EQCoverageData;
import com.v3d.equalcore.external.manager.result.data.full.EQFtpData;
import com.v3d.equalcore.external.manager.result.data.full.EQHttpData;
import com.v3d.equalcore.external.manager.result.data.full.EQLatencyData;
import com.v3d.equalcore.external.manager.result.data.full.EQMmsData;
import com.v3d.equalcore.external.manager.result.data.full.EQScoringData;
import com.v3d.equalcore.external.manager.result.data.full.EQShooterData;
import com.v3d.equalcore.external.manager.result.data.full.EQSmsData;
import com.v3d.equalcore.external.manager.result.data.full.EQVideoData;
import com.v3d.equalcore.external.manager.result.data.full.EQVoiceData;
import com.v3d.equalcore.external.manager.result.data.full.EQWebData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class CellularNetworkCube extends CubeTable {

    public CellularNetworkCube(SQLiteDatabase database) {
        super(database, "CellularNetwork", 32L);
        List<Dimension> dimensions = new ArrayList<>(2);
        List<Value> values = new ArrayList<>(4);
        // Each of these dimensions emits one entry per radio measure returned by toDimensionPairs.
        // That makes three entries when the event has end radio info and none when it does not, so
        // the lists for one event have matching lengths. quadKeyDimension is the exception: it
        // returns null when the location is missing.
        dimensions.add(CellularNetworkDimensions.dateDimension);
        dimensions.add(CellularNetworkDimensions.quadKeyDimension);
        dimensions.add(CellularNetworkDimensions.subscriptionIdDimension);
        dimensions.add(CellularNetworkDimensions.typeDimension);
        dimensions.add(CellularNetworkDimensions.technoDimension);
        values.add(CellularNetworkAggregations.SUM_AGGREGATION);
        values.add(CellularNetworkAggregations.TOTAL_AGGREGATION);
        setColumns(dimensions, values);
    }

    /**
     * store cube network
     * @param data EQData
     */
    public void insert(@NonNull EQData data) {
        // Only these eleven result classes are stored, and any other EQData is dropped without a
        // log. Each accepted event is cast to EQCommonData just below, so any class added to this
        // check must also be an EQCommonData, or the cast throws.
        if(data instanceof EQVoiceData || data instanceof EQCoverageData || data instanceof EQHttpData
                || data instanceof EQFtpData || data instanceof EQLatencyData
                || data instanceof EQWebData || data instanceof EQVideoData
                || data instanceof EQScoringData || data instanceof EQShooterData
                || data instanceof EQSmsData || data instanceof EQMmsData ) {
            EQCommonData kpi = (EQCommonData) data;

            // When the end network status is null, the check is skipped and the event is stored.
            if (kpi.getRadioEnd().getNetworkStatus() != null) {
                EQNetworkStatus status = kpi.getRadioEnd().getNetworkStatus();
                EQNetworkGeneration generation = kpi.getAggregatedTechnologyEnd();
                // Cellular events with an AIRPLANE or UNKNOWN status are dropped. For example,
                // AIRPLANE with a non-WIFI generation returns here. The same status is still
                // stored when the generation is WIFI or null.
                if ( generation != null && !generation.equals(EQNetworkGeneration.WIFI) &&
                        (status.equals(EQNetworkStatus.AIRPLANE) || status.equals(EQNetworkStatus.UNKNOWN))) {
                    return;
                }
            }

            // The store runs asynchronously, with "DATE" passed as the key argument. Both callback
            // methods only forward to Callback2's own handling and add nothing of their own.
            storeAsync(data, "DATE",
                    new Callback2() {
                        @Override public void onComplete(@NonNull CubeEvent event, long ignored) {
                            super.onComplete(event, ignored);
                        }
                        @Override public void onError(@NonNull String errMsg) {
                            super.onError(errMsg);
                        }
                    });
        }
    }
}
