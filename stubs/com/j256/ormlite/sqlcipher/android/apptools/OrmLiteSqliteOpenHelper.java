// Stand-in for ormlite-sqlcipher's OrmLiteSqliteOpenHelper (needs SQLCipher's native library): hands on to ormlite-android's AndroidConnectionSource over the SQLCipher stand-in's database.
package com.j256.ormlite.sqlcipher.android.apptools;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfigLoader;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {

    private final String password;
    private android.database.sqlite.SQLiteDatabase database;
    private ConnectionSource connectionSource;

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, int configFileId, String password) {
        super(context, databaseName, factory, databaseVersion);
        this.password = password;
        // The file's table configs serve every DAO made afterwards.
        InputStream stream = context.getResources().openRawResource(configFileId);
        try {
            DaoManager.addCachedDatabaseConfigs(DatabaseTableConfigLoader.loadDatabaseConfigFromReader(new BufferedReader(new InputStreamReader(stream), 4096)));
        } catch (SQLException e) {
            throw new IllegalStateException("Could not load object config file " + configFileId, e);
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    private synchronized ConnectionSource connectionSource(SQLiteDatabase db) {
        if (db.getAndroidDatabase() != database) {
            database = db.getAndroidDatabase();
            connectionSource = new AndroidConnectionSource(database);
        }
        return connectionSource;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        onCreate(db, connectionSource(db));
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, connectionSource(db), oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        connectionSource(db);
    }

    /** Opens the database when needed; while it opens (onCreate, onUpgrade), its source is already set. */
    public ConnectionSource getConnectionSource() {
        // Opens the database with the password on first use and again after close(), which cleared
        // the source; ormlite's helper instead makes its connection source once, in its
        // constructor.
        if (connectionSource == null) {
            getWritableDatabase(password);
        }
        return connectionSource;
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(getConnectionSource(), clazz);
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
        connectionSource = null;
    }
}
