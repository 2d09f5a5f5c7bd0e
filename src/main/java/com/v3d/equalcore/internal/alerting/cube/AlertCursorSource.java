package com.v3d.equalcore.internal.alerting.cube;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;

import net.sqlcipher.Cursor;

/**
 * Interface to query alert data
 */
public interface AlertCursorSource {

    /**
     * Request an alert query with given alert source
     * @param source source alert
     * @return cursor on results
     */
    Cursor queryAlerts(@NonNull AbstractAlert source, @Nullable EQBillingPeriod period);

    /**
     * Request an alert query with given alert source with limit
     * @param source source alert
     * @return cursor on results
     */
    Cursor queryAlertsWithLimit(@NonNull AbstractAlert source, @Nullable EQBillingPeriod period, @Nullable Integer limit);

}
