/*
 * Per-bearer byte totals for the period, plus a per-day map whose values split each day the same
 * three ways.
 */
package com.v3d.equalcore.external.manager.alerting.data;

import java.util.Date;
import java.util.Map;

/**
 * The data volume of a period, in total and day by day.
 */
public interface EQVolumeResultAlerting {

    long getTotalMobileVolumeInBytes();

    long getTotalRoamingVolumeInBytes();

    long getTotalWiFiVolumeInBytes();

    Map<Date, EQVolumeDetailsAlerting> getDayByDayUsage();
}
