/*
 * Builds pieces of SQL text for the cube queries: AND and OR joins of conditions, comma-separated
 * column lists, a summed metric column and GROUP BY clauses. All the joining aliases forward to
 * one private helper that skips an empty clause.
 */
package com.v3d.equalcore.internal.utils.sql;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the parts of the cubes' SQL queries.
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    /**
     * @return the clause and the condition joined by AND, or the condition alone for an empty clause
     */
    @NonNull
    public static String appendCondition(@NonNull String clause, @NonNull String condition) {
        return append(clause, "AND", condition);
    }

    @NonNull
    public static String addCondition(@NonNull String clause, @NonNull String condition) {
        // This alias and the next forward to appendCondition.
        return appendCondition(clause, condition);
    }

    @NonNull
    public static String appendAnd(@NonNull String clause, @NonNull String condition) {
        return appendCondition(clause, condition);
    }

    /**
     * @return the clause and the condition joined by OR, or the condition alone for an empty clause
     */
    @NonNull
    public static String appendOrCondition(@NonNull String clause, @NonNull String condition) {
        return append(clause, "OR", condition);
    }

    @NonNull
    public static String appendOr(@NonNull String clause, @NonNull String condition) {
        // Forwards to appendOrCondition.
        return appendOrCondition(clause, condition);
    }

    @NonNull
    private static String append(@NonNull String clause, @NonNull String operator, @NonNull String condition) {
        // A clause of spaces only also counts as empty, and it is dropped.
        if (clause.trim().isEmpty()) {
            return condition;
        }
        // No parentheses are added, so "a = 1" and "b = 2" give "a = 1 AND b = 2", and mixed
        // AND/OR follows SQL precedence.
        return clause + (clause.endsWith(" ") ? "" : " ") + operator + " " + condition;
    }

    /**
     * @return the columns separated by commas
     */
    @NonNull
    public static String joinColumns(@NonNull List<String> columns) {
        // An empty list gives an empty string.
        return String.join(", ", columns);
    }

    /**
     * @return the columns, then the sum of the metrics under the alias
     */
    @NonNull
    public static String aggregateColumns(@NonNull List<String> columns, @NonNull List<String> metrics, @NonNull String alias) {
        List<String> all = new ArrayList<>(columns);
        // Columns [a, b], metrics [x, y] and alias t give "a, b, SUM(x + y) AS t".
        all.add("SUM(" + String.join(" + ", metrics) + ") AS " + alias);
        return joinColumns(all);
    }

    @NonNull
    public static String buildVolumeColumns(@NonNull List<String> columns, @NonNull List<String> volumes, @NonNull String alias) {
        // Forwards to aggregateColumns.
        return aggregateColumns(columns, volumes, alias);
    }

    @NonNull
    public static String groupBy(@NonNull String columns) {
        // The leading space lets the result be appended directly after a WHERE clause.
        return " GROUP BY " + columns;
    }

    @NonNull
    public static String buildGroupBy(@NonNull String... columns) {
        // Columns "a" and "b" give " GROUP BY a, b".
        return groupBy(String.join(", ", columns));
    }
}
