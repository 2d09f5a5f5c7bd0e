/*
 * Gives user-interface code one entry point to eight cube tables held in a shared CubeDatabase: it
 * registers itself as a listener on that database when built, and when onCubesReady fires it looks
 * each table up and keeps the reference. Every add or remove of a listener and every clear call is
 * then forwarded to the matching table. Until that lookup has filled a field, calls for that table
 * do nothing and the clear methods return false. The start and stop lifecycle hooks do no work, so
 * the data flow depends only on the database callbacks.
 */
package com.v3d.equalcore.internal.cube.ui;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.api.DataClearingService;
import com.v3d.equalcore.internal.cube.CubeProvider;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork.CellularNetworkCube;
import com.v3d.equalcore.internal.handsfreedetection.cube.storage.HandsFreeCubeUserInterface;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.services.application.statistics.cube.ApplicationStatisticsCubeUserInterface;
import com.v3d.equalcore.internal.scenario.criteria.ActiveFlagCriteria;
import com.v3d.equalcore.internal.storage.cube.CubeDatabase;
import com.v3d.equalcore.internal.cube.ui.battery.DeviceBatteryCube;
import com.v3d.equalcore.internal.coverage.CoverageTable;
import com.v3d.equalcore.internal.cube2.DataPerformanceTable;
import com.v3d.equalcore.internal.cube.technology.TechnoTable;
import com.v3d.equalcore.internal.cube.voice.VoiceCubeTable;

import net.sqlcipher.database.SQLiteDatabase;

public class UserInterfaceCube extends BaseManager<ActiveFlagCriteria>
        implements CubeProvider.CubeListener, DataClearingService {

    private static final String TAG = "V3D-EQ-UI-DATA";

    /**
     * No tables are created here; every table reference below comes from this registry, and
     * flushData clears through it.
     */
    @NonNull private final CubeDatabase cubeRegistry;
    /**
     * Each table field is null until onCubesReady assigns it, and stays null if its own lookup, or
     * any lookup before it, throws.
     */
    @Nullable private VoiceCubeTable voiceCube;
    @Nullable private CoverageTable coverageCube;
    @Nullable private TechnoTable technologyCube;
    @Nullable private CellularNetworkCube cellularNetworkCube;
    @Nullable private DataPerformanceTable dataPerformanceCube;
    @Nullable private DeviceBatteryCube batteryCube;
    @Nullable private ApplicationStatisticsCubeUserInterface statisticsCube;
    @Nullable private HandsFreeCubeUserInterface handsFreeCube;

    public UserInterfaceCube(
            @NonNull Context context,
            @NonNull ActiveFlagCriteria criteria,
            @NonNull CubeDatabase cubeRegistry) {
        super(context, criteria);
        this.cubeRegistry = cubeRegistry;
        // Registering here is how onCubesReady can reach this object; without it every table field
        // would stay null and all forwarding methods would be no-ops.
        this.cubeRegistry.addListener(this);
    }

    /**
     * Alert listeners go to the application statistics table.
     */
    @Override
    public void addAlertListener(@NonNull CubeTable.DataListener listener) {
        // A listener passed in before the statistics table is set is not stored anywhere, so it
        // gets no data from that table; the same holds for every add method below.
        if (statisticsCube != null) {
            statisticsCube.addListener(listener);
        }
    }

    @Override
    public void addTechnologyListener(@NonNull CubeTable.DataListener listener) {
        if (technologyCube != null) {
            technologyCube.addListener(listener);
        }
    }

    @Override
    public void removeAlertListener(@NonNull CubeTable.DataListener listener) {
        if (statisticsCube != null) {
            statisticsCube.removeListener(listener);
        }
    }

    @Override
    public void addHandsFreeListener(@NonNull CubeTable.DataListener listener) {
        if (handsFreeCube != null) {
            handsFreeCube.addListener(listener);
        }
    }

    @Override
    public void removeDataPerformanceListener(@NonNull CubeTable.DataListener listener) {
        if (dataPerformanceCube != null) {
            dataPerformanceCube.removeListener(listener);
        }
    }

    @Override
    public void removeCellularListener(@NonNull CubeTable.DataListener listener) {
        if (cellularNetworkCube != null) {
            cellularNetworkCube.removeListener(listener);
        }
    }

    @Override
    public void addCellularListener(@NonNull CubeTable.DataListener listener) {
        if (cellularNetworkCube != null) {
            cellularNetworkCube.addListener(listener);
        }
    }

    @Override
    public void removeBatteryListener(@NonNull CubeTable.DataListener listener) {
        if (batteryCube != null) {
            batteryCube.removeListener(listener);
        }
    }

    @Override
    public void addBatteryListener(@NonNull CubeTable.DataListener listener) {
        if (batteryCube != null) {
            batteryCube.addListener(listener);
        }
    }

    @Override
    public void addCoverageListener(@NonNull CubeTable.DataListener listener) {
        if (coverageCube != null) {
            coverageCube.addListener(listener);
        }
    }

    @Override
    public void addVoiceListener(@NonNull CubeTable.DataListener listener) {
        if (voiceCube != null) {
            voiceCube.addListener(listener);
        }
    }

    @Override
    public void removeTechnologyListener(@NonNull CubeTable.DataListener listener) {
        if (technologyCube != null) {
            technologyCube.removeListener(listener);
        }
    }

    @Override
    public void removeCoverageListener(@NonNull CubeTable.DataListener listener) {
        if (coverageCube != null) {
            coverageCube.removeListener(listener);
        }
    }

    @Override
    public void removeVoiceListener(@NonNull CubeTable.DataListener listener) {
        if (voiceCube != null) {
            voiceCube.removeListener(listener);
        }
    }

    @Override
    public void removeHandsFreeListener(@NonNull CubeTable.DataListener listener) {
        if (handsFreeCube != null) {
            handsFreeCube.removeListener(listener);
        }
    }

    @Override
    public void addDataPerformanceListener(@NonNull CubeTable.DataListener listener) {
        if (dataPerformanceCube != null) {
            dataPerformanceCube.addListener(listener);
        }
    }

    /**
     * Both lifecycle hooks are empty; the table references are set through onCubesReady, not
     * through start.
     */
    @Override
    protected void start() {
        // Nothing to do
    }

    @Override
    protected void stop(EQKpiEvents event) {
        // Nothing to do
    }

    @Override
    public String getName() {
        return "USER_INTERFACE_DATA";
    }

    @Override
    public void onDatabaseReady(SQLiteDatabase database) {
        // Nothing to do
    }

    @Override
    public void onCubesReady() {
        // The lookups run in this fixed order and stop at the first NotInitializedException: if,
        // say, the TechnoTable lookup throws, voiceCube and coverageCube are already set while
        // technologyCube and the five after it keep their earlier values, null on a first call.
        try {
            voiceCube = cubeRegistry.getTable(VoiceCubeTable.class);
            coverageCube = cubeRegistry.getTable(CoverageTable.class);
            technologyCube = cubeRegistry.getTable(TechnoTable.class);
            cellularNetworkCube = cubeRegistry.getTable(CellularNetworkCube.class);
            dataPerformanceCube = cubeRegistry.getTable(DataPerformanceTable.class);
            batteryCube = cubeRegistry.getTable(DeviceBatteryCube.class);
            statisticsCube =
                    cubeRegistry.getTable(ApplicationStatisticsCubeUserInterface.class);
            handsFreeCube = cubeRegistry.getTable(HandsFreeCubeUserInterface.class);
        } catch (NotInitializedException e) {
            // The failure is only logged, not rethrown, so the callback returns normally and the
            // affected tables simply stay unavailable.
            EQLog.e(TAG, "Failed to init cube data (NotInitializedException)");
        }
    }

    @Override
    public void flushData() {
        // Clears through the registry as a whole rather than through the held tables, so it does
        // not depend on onCubesReady having run.
        cubeRegistry.clearAll();
    }

    /**
     * Only the statistics table is cleared here, using the same date cut-off as the per-table
     * methods below; the other tables are cleared only through their own methods.
     */
    @Override
    public boolean clearAllData(long dateInMillis) {
        if (statisticsCube != null) {
            statisticsCube.clearBefore(dateInMillis);
            // true only means clearBefore was called; it says nothing about how many rows went,
            // and false means the table was never obtained.
            return true;
        }

        return false;
    }

    /**
     * Each per-table clear follows the same pattern: forward dateInMillis to that table's
     * clearBefore when the table is set, else report false.
     */
    @Override
    public boolean clearVoiceData(long dateInMillis) {
        if (voiceCube != null) {
            voiceCube.clearBefore(dateInMillis);
            return true;
        }

        return false;
    }

    @Override
    public boolean clearCoverageData(long dateInMillis) {
        if (coverageCube != null) {
            coverageCube.clearBefore(dateInMillis);
            return true;
        }

        return false;
    }

    @Override
    public boolean clearTechnologyData(long dateInMillis) {
        if (technologyCube != null) {
            technologyCube.clearBefore(dateInMillis);
            return true;
        }

        return false;
    }

    @Override
    public boolean clearCellularNetworkData(long dateInMillis) {
        if (cellularNetworkCube != null) {
            cellularNetworkCube.clearBefore(dateInMillis);
            return true;
        }

        return false;
    }

    @Override
    public boolean clearDataPerformanceData(long dateInMillis) {
        if (dataPerformanceCube != null) {
            dataPerformanceCube.clearBefore(dateInMillis);
            return true;
        }

        return false;
    }

    @Override
    public boolean clearBatteryData(long dateInMillis) {
        if (batteryCube != null) {
            batteryCube.clearBefore(dateInMillis);
            return true;
        }

        return false;
    }

    @Override
    public boolean clearHandsFreeData(long dateInMillis) {
        if (handsFreeCube != null) {
            handsFreeCube.clearBefore(dateInMillis);
            return true;
        }

        return false;
    }
}
