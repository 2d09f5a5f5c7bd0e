/*
 * Reads stored bearer generations back out of BestCustomerBearerMetricCube for a window ending at
 * a given instant. selectGenerations selects the DATE and generation columns, limits them with
 * buildWhereClause to the 30 days given by startOfWindow, and collects the generation of every row
 * into a list.
 */
package com.v3d.equalcore.internal.services.usermetrics.cubes.bearer;

import android.database.Cursor;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BestCustomerBearerMetricCubeSelector {
    private SQLiteDatabase database;

    public BestCustomerBearerMetricCubeSelector(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Selects the bearer generations stored during the 30 days before the given time.
     * Nothing is returned when fewer than expectedCount rows are found.
     */
    @NonNull
    public ArrayList<Integer> selectGenerations(long time, int expectedCount) {
        ArrayList<Integer> generations = new ArrayList<>();

        List<String> columns =
                new ArrayList<String>() {
                    {
                        add(DateDimensions.dateDimension.getColumnName());
                        add(BearerGenerationMetrics.bearerGenerationMetric.getColumnName());
                    }
                };
        String query =
                "SELECT "
                        + SqlUtils.joinColumns(columns)
                        + " FROM BestCustomerBearerMetricCube"
                        + buildWhereClause(startOfWindow(time), time);
        EQLog.d("BestCustomerBearerMetricCubeSelector", query);

        Cursor cursor = database.rawQuery(query, null);

        try {
            // A null cursor or fewer than expectedCount rows leave the list empty; with
            // expectedCount 1 and no row in the window, getCount is 0 and an empty list is
            // returned.
            if (cursor != null && cursor.getCount() >= expectedCount) {
                cursor.moveToFirst();
                do {
                    generations.add(
                            cursor.getInt(
                                    cursor.getColumnIndex(
                                            BearerGenerationMetrics.bearerGenerationMetric
                                                    .getColumnName())));
                } while (cursor.moveToNext());
            }

        } finally {

            // Closing in finally releases the cursor even if reading a row throws.
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return generations;
    }

    @NonNull
    private String buildWhereClause(@Nullable Long start, @Nullable Long end) {
        String condition = "";

        // With neither bound the clause stays empty and no WHERE is added. The lower bound is
        // inclusive and the upper exclusive, so for start 86,400,000 and end 2,678,400,000 a row
        // dated 2,678,400,000 is left out.
        if (start != null) {
            condition =
                    SqlUtils.appendCondition(
                            condition,
                            DateDimensions.dateDimension.getColumnName() + " >= " + start);
        }

        if (end != null) {
            condition =
                    SqlUtils.appendCondition(
                            condition, DateDimensions.dateDimension.getColumnName() + " < " + end);
        }

        if (condition.length() > 0) {
            condition = " WHERE " + condition;
        }

        return condition;
    }

    /**
     * The window is 30 × 86,400,000 = 2,592,000,000 ms; DAY_IN_MILLIS is a long, so the product is
     * computed in long arithmetic.
     */
    private long startOfWindow(long time) {
        return time - (30 * DateUtils.DAY_IN_MILLIS);
    }
}
