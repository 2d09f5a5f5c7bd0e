/*
 * Stores voice call events in a cube table keyed by day and subscription, with an
 * outgoing-duration value, and answers alert queries with the summed outgoing duration.
 * onDataReceived writes only SLM-mode voice data, asynchronously, and notifies the listener when
 * the write completes. queryAlerts and queryAlertsWithLimit build one SUM query. Its filter, from
 * buildWhereClause, limits rows to the resolved day start and one subscription id.
 */
package com.v3d.equalcore.internal.alerting.voice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.external.manager.result.data.full.EQVoiceData;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.engine.alert.AbstractAlert;
import com.v3d.equalcore.internal.alerting.cube.AlertCursorSource;
import com.v3d.equalcore.internal.alerting.cube.AlertRuleCube;
import com.v3d.equalcore.internal.cube.CubeEvent;
import com.v3d.equalcore.internal.cube.Dimension;
import com.v3d.equalcore.internal.cube.Value;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.storage.cube.CubeDimensions;
import com.v3d.equalcore.internal.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class VoiceAlert extends AlertRuleCube implements AlertCursorSource {

    /**
     * Maps a SIM slot to the subscription id used as a filter value.
     */
    @NonNull
    private final SimSubscriptionResolver subscriptionProvider;

    /**
     * Sets the layout used by every store and query: day start and subscription as dimensions, and
     * outgoing duration as the only value.
     */
    public VoiceAlert(final SQLiteDatabase database, @NonNull final SimSubscriptionResolver subscriptionProvider) {
        super(database, "AlertVoice", 32L);
        this.subscriptionProvider = subscriptionProvider;
        List<Dimension> dimensions = new ArrayList<Dimension>(2);
        List<Value> values = new ArrayList<Value>(8);

        dimensions.add(VoiceDateColumn.date);
        dimensions.add(CubeDimensions.subscriptionIdDimension);
        values.add(OutDurationColumn.outDuration);
        setColumns(dimensions, values);
    }


    /**
     * Filters rows from the resolved day start onward, for the subscription mapped to the given
     * slot. With no subscription found, it reads the rows stored without one (-1).
     */
    @NonNull
    private String buildWhereClause(@NonNull final AbstractAlert alert,
                                    @Nullable final EQBillingPeriod billingPeriod,
                                    @Nullable final Integer slotId) {

        String whereClause =
                SqlUtils.appendCondition("",
                        ("DATE >= " + resolveDayStartTime(alert, billingPeriod)));

        final int subId = subscriptionProvider.findSubscriptionIdForSlotOrMissing(slotId);
        String subIdSelection = "SUBSCRIPTION_ID = " + subId;

        whereClause = SqlUtils.appendCondition(whereClause, subIdSelection);

        // The WHERE keyword is added only when at least one condition was appended.
        if (whereClause.length() > 0) {
            whereClause = " WHERE " + whereClause;
        }

        return whereClause;
    }

    public void onDataReceived(final @NonNull EQData data) {
        // Voice data in any other mode is not stored, so it never counts toward the alert.
        if (data instanceof EQVoiceData &&
                ((EQVoiceData) data).getMode() == EQServiceMode.SLM) {

            this.storeAsync(data, "DATE", new Callback2() {
                @Override
                public void onComplete(CubeEvent event, long insertionCount) {
                    if (listener != null) {
                        listener.onNewVoiceData();
                    }
                }
            });
        }
    }

    /**
     * Runs the same query as the limited form, with null as the last argument.
     */
    @Override
    public Cursor queryAlerts(@NonNull AbstractAlert alert,
                              @Nullable EQBillingPeriod billingPeriod) {

        return queryAlertsWithLimit(alert, billingPeriod, null);
    }

    @Override
    public Cursor queryAlertsWithLimit(@NonNull AbstractAlert alert,
                                       @Nullable EQBillingPeriod billingPeriod,
                                       @Nullable Integer limit) {

        // SUM returns a single row; with no matching rows its RESULT is NULL, not 0.
        final String query = "SELECT SUM(OUT_DURATION) AS RESULT FROM " + getTableName() + buildWhereClause(alert, billingPeriod, limit);
        EQLog.d("VoiceAlertingCube", query);

        return database.rawQuery(query, null);
    }

}
