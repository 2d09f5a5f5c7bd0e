package com.v3d.equalcore.internal.api;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.cube.CubeTable;

/**
 * Service clearing stored data and handling data listeners
 */
public interface DataClearingService extends Api {

    /**
     * @return If clear is ok or not
     */
    boolean clearAllData(long pEndDate);

    /**
     * Battery data counterpart of clearAllData. It takes the same pEndDate and returns whether the
     * clear succeeded.
     */
    boolean clearBatteryData(long pEndDate);

    /**
     * Cellular network data counterpart of clearAllData. It takes the same pEndDate and returns
     * whether the clear succeeded.
     */
    boolean clearCellularNetworkData(long pEndDate);

    /**
     * Coverage data counterpart of clearAllData. It takes the same pEndDate and returns whether
     * the clear succeeded.
     */
    boolean clearCoverageData(long pEndDate);

    /**
     * Data performance counterpart of clearAllData. It takes the same pEndDate and returns whether
     * the clear succeeded.
     */
    boolean clearDataPerformanceData(long pEndDate);

    /**
     * Hands free data counterpart of clearAllData. It takes the same pEndDate and returns whether
     * the clear succeeded.
     */
    boolean clearHandsFreeData(long pEndDate);

    /**
     * Technology data counterpart of clearAllData. It takes the same pEndDate and returns whether
     * the clear succeeded.
     */
    boolean clearTechnologyData(long pEndDate);

    /**
     * Voice data counterpart of clearAllData. It takes the same pEndDate and returns whether the
     * clear succeeded.
     */
    boolean clearVoiceData(long pEndDate);

    /**
     * Store all pending data
     */
    void flushData();

    /**
     * Add a new battery Listener
     *
     * @param pDataListener listener to add
     */
    void addBatteryListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Add a new call Listener
     *
     * @param pDataListener listener to add
     */
    void addCellularListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Add a new coverage Listener
     *
     * @param pDataListener listener to add
     */
    void addCoverageListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Add a new data performance Listener
     *
     * @param pDataListener listener to add
     */
    void addDataPerformanceListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Add a new hands free Listener
     *
     * @param pDataListener listener to add
     */
    void addHandsFreeListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Add a new technology Listener
     *
     * @param pDataListener listener to add
     */
    void addTechnologyListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Add a new voice Listener
     *
     * @param pDataListener listener to add
     */
    void addVoiceListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Remove battery Listener
     *
     * @param pDataListener listener to remove
     */
    void removeBatteryListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Remove cellular Listener
     *
     * @param pDataListener listener to remove
     */
    void removeCellularListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Remove coverage Listener
     *
     * @param pDataListener listener to remove
     */
    void removeCoverageListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Remove data performance Listener
     *
     * @param pDataListener listener to remove
     */
    void removeDataPerformanceListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Remove hands free Listener
     *
     * @param pDataListener listener to remove
     */
    void removeHandsFreeListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Remove technologie Listener
     *
     * @param pDataListener listener to remove
     */
    void removeTechnologyListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Remove voice Listener
     *
     * @param pDataListener listener to remove
     */
    void removeVoiceListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Add a new alert Listener
     *
     * @param pDataListener listener to add
     */
    void addAlertListener(@NonNull CubeTable.DataListener pDataListener);

    /**
     * Remove alert Listener
     *
     * @param pDataListener listener to remove
     */
    void removeAlertListener(@NonNull CubeTable.DataListener pDataListener);


}
