package com.v3d.equalcore.internal.alerting.cube.volume;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.light.EQApplicationVolumeDataLight;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.cube.AlertCursorSource;
import com.v3d.equalcore.internal.alerting.cube.AlertRuleCube;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.ApplicationVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.CellularVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.RoamingVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.alert.WiFiVolumeAlert;
import com.v3d.equalcore.internal.alerting.engine.listener.AlertListener;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.CubeTable;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * {@link AlertRuleCube} implementation for volume alerting.
 *
 */
public class VolumeAlertingCube extends AlertRuleCube implements AlertCursorSource {

    @NonNull
    private final SimSubscriptionResolver volumeProvider;

    /**
     * Constructor
     * @param database where data is stored
     * @param volumeProvider resolves the subscription id of a SIM slot
     */
    public VolumeAlertingCube(SQLiteDatabase database, @NonNull SimSubscriptionResolver volumeProvider) {
        super(database, "AlertAppsVolume", 1L << 5);

        this.volumeProvider = volumeProvider;

        // These column names (DATE, TECHNO, PACKAGE, SUBSCRIPTION_ID, UP_VOLUME, DOWN_VOLUME) are
        // repeated as literals in the SQL built below and in VolumeUsageDatabase.
        List<Dimension> dims = new ArrayList<>(4);
        List<Value> vals = new ArrayList<>(2);

        dims.add(VolumeAlertingDimensions.DATE_DIMENSION);
        dims.add(VolumeAlertingDimensions.TECHNO_DIMENSION);
        dims.add(VolumeAlertingDimensions.PACKAGE_DIMENSION);
        dims.add(VolumeAlertingDimensions.SUBSCRIPTION_DIMENSION);

        vals.add(VolumeColumns.UP_VOLUME);
        vals.add(VolumeColumns.DOWN_VOLUME);

        setColumns(dims, vals);
    }

    /**
     * Stores application volume data in the cube and notifies the listener.
     *
     * @param data the data signal
     */
    public void onData(@NonNull EQData data) {
        // Any other data type is neither stored nor reported to the listener.
        if (data instanceof EQApplicationVolumeDataLight) {
            storeAsync(data, "DATE", new CubeTable.Callback2() {
                @Override
                public void onError(String error) {
                    super.onError(error);

                }

                @Override
                public void onComplete(CubeEvent cubeEvent, long primaryKey) {
                    super.onComplete(cubeEvent, primaryKey);
                    // Notify our subscriber that we have new data, once it is written
                    AlertListener listener = VolumeAlertingCube.this.listener;
                    if (listener != null) {
                        listener.onNewVolumeData();
                    }
                }
            });
        }
    }

    /**
     * Builds the Cursor the Alert engine requested.
     *
     * @param eqAlert the Alert that the Alert engine is checking out.
     * @param eqBillingPeriod the reference billing period.
     * @return the Cursor that meets the requirements of the alert.
     */
    @Override
    public Cursor queryAlerts(@NonNull AbstractAlert eqAlert, @Nullable EQBillingPeriod eqBillingPeriod) {
        // A null sim is passed through unchanged to findSubscriptionIdForSlot.
        return queryAlertsWithLimit(eqAlert, eqBillingPeriod, null);
    }

    /**
     * Builds the Cursor the Alert engine requested.
     *
     * @param eqAlert the Alert that the Alert engine is checking out.
     * @param eqBillingPeriod the reference billing period.
     * @param sim The Sim slot index.
     * @return the Cursor that meets the requirements of the alert.
     */
    @Override
    public Cursor queryAlertsWithLimit(@NonNull AbstractAlert eqAlert, @Nullable EQBillingPeriod eqBillingPeriod, @Nullable Integer sim) {
        // SUM over no matching rows yields NULL in SQLite, so RESULT is NULL rather than 0 when
        // nothing matches.
        String sql = "" +
                "SELECT ( SUM (DOWN_VOLUME)" +
                " + " +
                "SUM (UP_VOLUME)) AS RESULT" +
                " FROM " + this.getTableName() + " ";

        // Any other alert type, or an application alert without a package rule, adds no WHERE
        // clause, so the sum covers the whole table.
        if (eqAlert instanceof CellularVolumeAlert) {
            sql += buildWhereClause(eqAlert, eqBillingPeriod, sim, VolumeAlertingDimensions.TechnoType.Mobile, null);
        } else if (eqAlert instanceof WiFiVolumeAlert) {
            sql += buildWhereClause(eqAlert, eqBillingPeriod, sim, VolumeAlertingDimensions.TechnoType.Wifi, null);
        } else if (eqAlert instanceof RoamingVolumeAlert) {
            sql += buildWhereClause(eqAlert, eqBillingPeriod, sim, VolumeAlertingDimensions.TechnoType.Roaming, null);
        } else if (eqAlert instanceof ApplicationVolumeAlert) {
            if (eqAlert.getApplicationRule() != null && eqAlert.getApplicationRule().getValue() != null) {
                String packageName = eqAlert.getApplicationRule().getValue().packageName;
                sql += buildWhereClause(eqAlert, eqBillingPeriod, sim, null, packageName);
            }
        }
        EQLog.d("ALERTING_CUBE_VOLUME", sql);

        // Returns null when the database is closed, so callers must handle a null cursor.
        if (database.isOpen()) {
            return database.rawQuery(sql, null);
        }
        // In last resort return null
        return null;
    }

    // Builds the WHERE clause on start date, subscription and optionally techno and package
    @NonNull
    private String buildWhereClause(@NonNull AbstractAlert eqAlert,
                                    @Nullable EQBillingPeriod eqBillingPeriod,
                                    @Nullable Integer sim,
                                    @Nullable VolumeAlertingDimensions.TechnoType techno,
                                    @Nullable String packageName) {
        String whereClause = "";

        whereClause = SqlUtils.addCondition(whereClause,
                "DATE"
                        + " >= "
                        + resolveDayStartTime(eqAlert, eqBillingPeriod));

        // The subscription id is resolved from the slot index on every query. A null id reads the
        // rows stored without a subscription (-1, see SUBSCRIPTION_DIMENSION).
        int subscriptionId = volumeProvider.findSubscriptionIdForSlotOrMissing(sim);
        whereClause = SqlUtils.addCondition(whereClause, "SUBSCRIPTION_ID" + " = "
                + subscriptionId);

        if (techno != null) {
            // Compares against the enum ordinal, which is the value TECHNO_DIMENSION stores.
            whereClause = SqlUtils.addCondition(whereClause, "TECHNO" + " = " + techno.ordinal());
        }

        if (packageName != null) {
            // Single quotes are doubled so the package name stays one SQL string literal.
            whereClause = SqlUtils.addCondition(whereClause, "PACKAGE" + " = " + "'" + packageName.replace("'", "''") + "'");
        }

        // The WHERE keyword is added only when at least one condition was built.
        if (whereClause.length() > 0) {
            whereClause = " WHERE " + whereClause;
        }

        return whereClause;
    }
}
