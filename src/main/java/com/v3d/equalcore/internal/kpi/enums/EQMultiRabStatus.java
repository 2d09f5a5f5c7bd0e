/*
 * Two plain status constants with no attached codes or behaviour.
 */
package com.v3d.equalcore.internal.kpi.enums;

public enum EQMultiRabStatus {
    DATA_DETECTED,
    DATA_DISABLED_BY_USER
}
