/*
 * Status values stored by name in an EQActivityKpiPart column.
 */
package com.v3d.equalcore.internal.kpi.enums;

public enum EQActivityConnectionStatus {
    NOT_AVAILABLE,
    OS_DISABLED,
    SCENARIO_DISABLED,
    SUCCESS,
    UNKNOWN
}
