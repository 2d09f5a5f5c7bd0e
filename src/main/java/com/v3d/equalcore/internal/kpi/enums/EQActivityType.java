/*
 * Activity kinds held in an EQActivityKpiPart's activity_activity_type column.
 */
package com.v3d.equalcore.internal.kpi.enums;

public enum EQActivityType {
    IN_BICYCLE,
    IN_VEHICLE,
    ON_FOOT,
    RUNNING,
    STILL,
    TILTING,
    UNKNOWN,
    WALKING
}
