/*
 * Collect modes that the Dat and Rat task serializers store by ordinal, so RAW is 0 and AGGREGATED
 * is 1.
 */
package com.v3d.equalcore.internal.timebasedmonitoring;

/**
 * How time-based monitoring hands on its KPIs: each one as it comes, or aggregated in the cubes
 * and pushed at the end of the period. The configuration gives the ordinal.
 */
public enum TbmCollectMode {
    RAW,
    AGGREGATED
}
