/*
 * Because values are stored by ordinal, reordering or inserting constants changes what stored
 * periods mean.
 */
package com.v3d.equalcore.external.manager.alerting;

/**
 * The period over which an alert adds up usage. Stored by its ordinal.
 */
public enum EQAlertPeriod {
    BillingPeriod,
    SevenDays,
    LastThirtyDays
}
