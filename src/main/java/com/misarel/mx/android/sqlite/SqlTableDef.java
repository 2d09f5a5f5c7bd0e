/*
 * Parses the table name out of the first statement with a case-insensitive regex. It stores all
 * the statements as one fixed-size list, with the first statement first.
 */
package com.misarel.mx.android.sqlite;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One table of an SQLiteSafeHelper: its name, taken from the first statement's CREATE TABLE, and
 * the statements that create it (the table first, then its indexes).
 */
public class SqlTableDef {
    /**
     * Accepts an optional IF NOT EXISTS and names with dots, e.g. "create table if not exists
     * main.users (...)" gives main.users.
     */
    private static final Pattern TABLE_NAME = Pattern.compile("CREATE\\s+TABLE\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?([\\w.]+)", Pattern.CASE_INSENSITIVE);

    final String tableName;
    final List<String> sqlCreateTable;

    public SqlTableDef(String createTable, String... more) {
        Matcher m = TABLE_NAME.matcher(createTable);
        // find searches anywhere in the string, so text before CREATE TABLE is allowed.
        if (!m.find()) {
            throw new IllegalArgumentException("Not a CREATE TABLE statement: " + createTable);
        }
        tableName = m.group(1);
        String[] all = new String[more.length + 1];
        all[0] = createTable;
        System.arraycopy(more, 0, all, 1, more.length);
        // Arrays.asList gives a fixed-size list backed by the array.
        sqlCreateTable = Arrays.asList(all);
    }
}
