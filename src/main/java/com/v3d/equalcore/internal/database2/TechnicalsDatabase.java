/*
 * Holds survey records in an encrypted technicals.db through ORMLite, with one EQSurveyORM table.
 * Creation and upgrade both lead to createTechnicalsTables, and any version change drops the table
 * first, so stored surveys are lost on upgrade.
 */
package com.v3d.equalcore.internal.database2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;
import com.v3d.equalcore.internal.survey.service.EQSurveyORM;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class TechnicalsDatabase extends OrmLiteSqliteOpenHelper {


    /**
     * Schema version 2; the ORMLite table config raw resource is looked up by name, and the shared
     * encryption password is used.
     */
    public TechnicalsDatabase(@NonNull Context context) {
        super(context, "technicals.db", null, 2, context.getResources().getIdentifier("ormlite_config_technicals_kpis", "raw", context.getPackageName()),
                EncryptedDatabaseHelper.getPassword());
    }

    /**
     * Creation errors are only logged, so the helper can open without the survey table.
     */
    private void createTechnicalsTables(){
        try {
            EQLog.i("V3D-EQ-DB", "Create TechnicalsTables");
            TableUtils.createTable(getConnectionSource(), EQSurveyORM.class);
        } catch (Exception e) {
            EQLog.w("V3D-EQ-DB", "Failed to create TechnicalsTables" + e);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        createTechnicalsTables();
    }

    /**
     * No migration: the table is dropped, then created again empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        dropTechnicalsTables(connectionSource);
        onCreate(sqLiteDatabase, connectionSource);
    }

    /**
     * Both SQLCipher and JDBC SQL exceptions are caught and logged, so a failed drop still lets
     * onUpgrade call onCreate.
     */
    private void dropTechnicalsTables(ConnectionSource connectionSource) {
        try {
            EQLog.i("V3D-EQ-DB", "Upgrade TechnicalsTables");
            TableUtils.dropTable(connectionSource, EQSurveyORM.class, true);
        } catch (SQLException e) {
            EQLog.w("V3D-EQ-DB", "Failed to createMainProvidersTables" + e);
        } catch (java.sql.SQLException e) {
            EQLog.w("V3D-EQ-DB", "Failed to createMainProvidersTables" + e);
        }
    }
}
