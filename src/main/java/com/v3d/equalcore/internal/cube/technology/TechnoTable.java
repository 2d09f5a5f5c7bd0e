/*
 * Defines the "Techno" cube table. Its rows use date, quadkey and subscription-id dimensions and
 * carry the five NetworkCounters values NETWORK_2G, NETWORK_3G, NETWORK_4G, NETWORK_5G and
 * NETWORK_NC, which TechnoCubeDatabase sums. insertData stores only ten listed result types. It
 * also drops a result whose end radio status is airplane mode or unknown while its aggregated
 * generation is known and not WiFi.
 */
package com.v3d.equalcore.internal.cube.technology;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.full.EQCoverageData;
import com.v3d.equalcore.external.manager.result.data.full.EQFtpData;
import com.v3d.equalcore.external.manager.result.data.full.EQHttpData;
import com.v3d.equalcore.external.manager.result.data.full.EQIshoData;
import com.v3d.equalcore.external.manager.result.data.full.EQNetstatData;
import com.v3d.equalcore.external.manager.result.data.full.EQScoringData;
import com.v3d.equalcore.external.manager.result.data.full.EQShooterData;
import com.v3d.equalcore.external.manager.result.data.full.EQVideoData;
import com.v3d.equalcore.external.manager.result.data.full.EQVoiceData;
import com.v3d.equalcore.external.manager.result.data.full.EQWebData;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.storage.cube.CubeDimensions;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The {@link CubeTable} for computing the "Techno" data (numbers of samples per technology).
 */
public class TechnoTable extends CubeTable {
    public TechnoTable(SQLiteDatabase database) {
        super(database, "Techno", 32L);

        List<Dimension> dimensions = new ArrayList<>(2);
        List<Value> values = new ArrayList<>(4);

        dimensions.add(CubeDimensions.dateDimension);
        dimensions.add(CubeDimensions.quadkeyDimension);
        dimensions.add(CubeDimensions.subscriptionIdDimension);

        // For each sample, at most one counter returns values: the one matching its aggregated end
        // generation. That counter returns one 1L per 5-unit slot of the sample. A WiFi sample
        // fills none of the five.
        values.add(NetworkCounters.network2G);
        values.add(NetworkCounters.network3G);
        values.add(NetworkCounters.network4G);
        values.add(NetworkCounters.network5G);
        values.add(NetworkCounters.networkNC);

        this.setColumns(dimensions, values);
    }

    public void insertData(@NonNull EQData data) {
        // Results of any other type are ignored without any error.
        if(data instanceof EQVoiceData ||
                data instanceof EQHttpData ||
                data instanceof EQFtpData ||
                data instanceof EQVideoData ||
                data instanceof EQShooterData ||
                data instanceof EQWebData ||
                data instanceof EQIshoData ||
                data instanceof EQCoverageData ||
                data instanceof EQNetstatData ||
                data instanceof EQScoringData) {
            // The cast assumes each listed type implements EQCommonData.
            EQCommonData commonData = (EQCommonData)data;
            // getRadioEnd() must not return null here, or this call throws.
            EQNetworkStatus netStatus = commonData.getRadioEnd().getNetworkStatus();
            EQNetworkGeneration aggregatedGenerationEnd = commonData.getAggregatedTechnologyEnd();
            // The result is dropped only when all three tests hold. 4G with AIRPLANE is dropped.
            // WiFi with AIRPLANE, a null generation, or a null status is stored.
            if(aggregatedGenerationEnd != null && !aggregatedGenerationEnd.equals(EQNetworkGeneration.WIFI) && (netStatus != null && (netStatus.equals(EQNetworkStatus.AIRPLANE) || netStatus.equals(EQNetworkStatus.UNKNOWN)))){
                return;
            }
            // Stores the result, passing "DATE" as the date column name.
            store(data, "DATE");
        }
    }
}
