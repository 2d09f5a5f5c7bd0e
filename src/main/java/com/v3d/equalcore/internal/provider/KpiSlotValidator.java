package com.v3d.equalcore.internal.provider;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.kpi.EQKpiInterface;

/**
 * Interface for KPI that are cell/slot dependant
 */
public interface KpiSlotValidator {

    /**
     * Method called to know the behavior of the KPI regarding Cell Slot
     * @param slotIndex Index of the SIM slot that should be evaluated
     * @param kpiBase KPI that needs to be evaluated
     * @return true if the KPI is valid for the specified SIM , else false
     */
    boolean isValidForSlot(int slotIndex, @NonNull EQKpiInterface kpiBase);

    /**
     * Method called to know the behavior of the KPI regarding Cells
     * @param cellId Id of the cell that should be evaluated
     * @param kpiBase KPI that needs to be evaluated
     * @return true if the KPI is valid for the specified cell , else false
     */
    boolean isValidForCell(int cellId, @NonNull EQKpiInterface kpiBase);
}
