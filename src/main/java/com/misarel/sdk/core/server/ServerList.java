/*
 * Stores the app's server records in one SQLite table and keeps one row marked as the active
 * server, which answers URL building, server id, country code, credentials and backend URL. A
 * single instance is built lazily by get(); its constructor opens the database, loads the active
 * row and, if none exists, activates the default. setConfiguration feeds updateServerList, which
 * replaces the stored rows and then calls activate; activate flags exactly one row, reloads
 * activeServer from the table and publishes it. Credential and partner department writes go
 * through the cached activeServer inside a write session that must be committed.
 */
package com.misarel.sdk.core.server;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.misarel.mx.android.sqlite.SQLiteReadSession;
import com.misarel.mx.android.sqlite.SQLiteSafeHelper;
import com.misarel.mx.android.sqlite.SQLiteWriteSession;
import com.misarel.mx.android.sqlite.SqlTableDef;
import com.misarel.mx.java.Logger;
import com.misarel.sdk.androidlib.rest.AccountType;
import com.misarel.sdk.androidlib.rest.ConnectionsRepository;
import com.misarel.sdk.api.Sdk;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpAuthentication;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Saves the list of servers that the app should connect to.
 *
 */
public class ServerList extends SQLiteSafeHelper
        implements ConnectionsRepository
{
    // ----- Constant Values

    private static final int
        DATABASE_VERSION = 24,
        DEFAULT_SERVER = 0,
        SRV_PRODUCTION = 1,
        SRV_UAT = 2,
        SRV_FALLBACK = 3,
        SRV_DEVELOPMENT = 4,
        SRV_DEBUG = 5,
        SRV_DEMO = 6;

    private static final String
        DATABASE_NAME   = "servers.db";

    public static final String
        TABLE_SERVERS   = "A_Servers";

    public static final String
        MASTER_SERVER    = "https://master.sdk.example:3743/support"
        ;

    /**
     * The unique index on active allows many NULLs but only one row with active = 1, so activation
     * must clear the flag everywhere before setting it on one row; serverId is likewise unique per
     * row.
     */
    private static final SqlTableDef
        SERVERS_CREATE = new SqlTableDef(
            " CREATE TABLE " + TABLE_SERVERS + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " serverId INTEGER NOT NULL,"
                + " active BOOLEAN DEFAULT NULL,"
                + " serverName TEXT,"
                + " serverType INTEGER DEFAULT NULL,"
                + " oemKey TEXT DEFAULT NULL,"
                + " scheme TEXT DEFAULT NULL,"
                + " serverUrl TEXT,"
                + " serverPort INTEGER DEFAULT NULL,"
                + " context TEXT DEFAULT NULL,"
                + " countryCode TEXT DEFAULT NULL,"
                + " authorizationType INTEGER DEFAULT NULL,"
                + " username TEXT,"
                + " password TEXT,"
                + " codeVerifier TEXT DEFAULT NULL,"
                + " refreshToken TEXT DEFAULT NULL,"
                + " expirationTime INTEGER DEFAULT NULL,"
                + " apiToken TEXT DEFAULT NULL,"
                + " apiExpirationTime INTEGER DEFAULT NULL,"
                + " misarelShortcut TEXT DEFAULT NULL,"
                + " sdkId INTEGER DEFAULT NULL,"
                + " partnerDept TEXT DEFAULT NULL"
            + ");",
          "CREATE UNIQUE INDEX UX_active ON " + TABLE_SERVERS + " (active);",
          "CREATE UNIQUE INDEX UX_serverId ON " + TABLE_SERVERS + " (serverId);"
        )
        ;

    /** @return the currently active server to use for connections. */
    @NonNull public SdkServer getActiveServer() { return activeServer; }

    // Currently active server
    @NonNull private SdkServer activeServer;

    // ----- Setters

    /** Updates the list of available servers with new configuration. */
    public void setConfiguration(SdkServerConfiguration configuration)
    {
        // Prepare list of servers from new configuration
        final List<SdkServer> serverList
            = configuration.getServers();

        // Update the list
        final Integer activateIndex
            = configuration.getId().equals(getActiveServer().sdkId)
                ? getActiveServer().getIndex()
                : null;
        // The current index is kept only when the new configuration has the same id as the active
        // server's sdkId; for example, active sdkId 7 at index 3 plus a configuration with id 7
        // reactivates 3, while any other id passes null and falls back to the default server.
        updateServerList(serverList, configuration.getId(), activateIndex);
    }

    /** @return the name to display to the user as the active server. */
    public String getMisarelShortcut()
    { return getActiveServer().getFriendlyUrl(); }

    /** Get builder to create URLs pointing at the currently active server. */
    @Override
    public UriComponentsBuilder getUriBuilder()
    { return getActiveServer().getUriBuilder(); }

    @Override
    public String getServerId()
    { return getActiveServer().getServerId(); }

    public String getCountryCode()
    { return getActiveServer().getCountryCode(); }

    // ----- Credentials

    @Override
    public List<HttpAuthentication> getAuthentication(AccountType accountType)
    {
        // Guest accounts get fixed basic credentials; every other account type uses whatever the
        // active server holds, which may be null.
        final ServerCredentials credentials = accountType == AccountType.GUEST
            ? new ServerCredentials(
                "guest",
                "GUEST_PASSWORD",
                ServerCredentials.AuthorizationType.BASIC)
            : getActiveServer().getCredentials();

        final var authorizations = new ArrayList<HttpAuthentication>();
        // With no credentials the caller gets an empty list rather than null.
        if (credentials != null)
        {
            authorizations.add(credentials.getAuthentication(accountType));
            // Legacy credentials send a second authentication built for NAMED_MIGRATION, after the
            // one for the requested account type.
            if (credentials.getAuthorizationType() == ServerCredentials.AuthorizationType.MISAREL_LEGACY)
            {
                authorizations.add(credentials.getAuthentication(AccountType.NAMED_MIGRATION));
            }
        }
        return authorizations;
    }

    @Override
    public void setCredentials(String username, String password)
    {
        // Update database
        final var credentials =
            new ServerCredentials(
                username,
                password,
                ServerCredentials.AuthorizationType.getDefaultType());
        // The new credentials always use the default authorization type; if anything throws,
        // commit is skipped and the exception is only logged.
        try (final SQLiteWriteSession session = openWriteSession(this))
        {
            getActiveServer().setCredentials(session, credentials);
            session.commit();
        }
        catch (Exception e)
        { SQLiteWriteSession.Log.w(e); }
    }

    public boolean hasUserCredentials()
    {
        ServerCredentials credentials = getActiveServer().getCredentials();
        // True only when the active server holds credentials and they report themselves valid.
        return credentials != null && credentials.isValid();
    }

    // ----- Manage Connections

    /** @return the list of available servers */
    public String[] getServerList()
    {
        final List<String> servers = new ArrayList<>();
        try (final SQLiteReadSession session = openReadSession())
        {
            // Walk through all entries and create list
            Cursor queryResult = session.rawQuery(
                "SELECT active, serverId, serverName"
                + " FROM " + TABLE_SERVERS
                + " ORDER BY serverId");
            while (!queryResult.isAfterLast())
            {
                // Each entry reads like "x 2: Name" for the active row and "  3: Name" for the
                // others, in serverId order; the selection dialog maps a tapped position back to a
                // serverId from this order.
                servers.add(
                    (queryResult.getInt(0) == 1 ? "x " : "  ")
                    + queryResult.getInt(1) + ": "
                    + queryResult.getString(2));
                queryResult.moveToNext();
            }
        }
        catch (Exception e)
        { SQLiteReadSession.Log.w(e); }
        // If the query throws, the rows read so far are returned, possibly none.
        return servers.toArray(new String[0]);
    }

    /**
     * Update the stored list of servers to use.
     * @param serverList includes list of servers to store.
     * @param sdkId is the unique identifier for the list of servers just activated,
     * allowing to clear all servers that are part of other lists.
     * @param activateIndex is the index to activate
     * (null means that the default server will be used instead).
     */
    private void updateServerList(
        List<SdkServer> serverList, Integer sdkId, Integer activateIndex)
    {
        // Rows from other server lists are removed first, then each server is upserted and the
        // values it returns are collected to decide which rows survive.
        try (final SQLiteWriteSession session = openWriteSession(this))
        {
            // Clear old servers
            session.execSQL(
                "DELETE FROM " + TABLE_SERVERS + " WHERE sdkId <> ?", sdkId);

            // Update all records and build list
            final List<Object> listTrackers = new ArrayList<>();
            for (SdkServer server : serverList)
            {
                listTrackers.add(
                    server.upsert(session));
            }
            final String currentRecords
                = StringUtils.join(listTrackers, ",");

            // Clear servers that are no longer in the list
            session.execSQL(
                "DELETE FROM " + TABLE_SERVERS
                    + " WHERE _id NOT IN ('"
                    + StringUtils.join(listTrackers, "','")
                    + "')");

            Logger.DIRECT.d(
                "ServerList",
                "Current records: " + currentRecords);
            session.commit();
        }
        catch (Exception e)
        { SQLiteWriteSession.Log.w(e); }
        // Activation runs after the write session closes, even when the write failed, so
        // activeServer is always reloaded from whatever the table holds.
        activate(activateIndex);
    }

    /**
     * Makes the row whose serverId equals index the active one, or for null or 0 the default row,
     * then reloads and publishes it.
     */
    public void activate(Integer index)
    {
        // Clean up index as a non-null reference
        if (index == null) { index = DEFAULT_SERVER; }

        try (final SQLiteWriteSession session = openWriteSession(
                "Set Active Connection to "
                + (index == DEFAULT_SERVER ? "default" : index)))
        {
            // Clearing every flag first keeps the unique active index from rejecting the second
            // row set to 1.
            session.execSQL("UPDATE " + TABLE_SERVERS + " SET active = null");
            // Index 0 selects a row whose serverName starts with '*'; any other index matches
            // serverId, so activate(3) flags the row with serverId 3.
            session.execSQL("UPDATE " + TABLE_SERVERS + " SET active = 1"
                + " WHERE (? = '0' AND serverName LIKE '*%') OR serverId = ?",
                index.toString(), index.toString());
            session.commit();
        }
        catch (Exception e)
        { SQLiteWriteSession.Log.w(e); }
        // The reload happens even if the update failed, so a failed activation publishes whichever
        // row is still flagged, or an empty server.
        activeServer = getServer();
        getActiveServer().publish();
    }

    private SdkServer getServer()
    {
        try (SQLiteReadSession session
             = openReadSession("Get Active Connection"))
        {
            // When the read throws, the method falls through and returns an empty SdkServer.
            return SdkServer.getServer(session);
        }
        catch (Exception e)
        { SQLiteReadSession.Log.w(e); }
        return new SdkServer();
    }

    // ----- Lifecycle

    // Enforce singleton
    private ServerList()
    {
        // The database lives in the application context from the SDK environment.
        super(
            Sdk.env().getApplication(),
            DATABASE_NAME, DATABASE_VERSION,
            SERVERS_CREATE);

        // Ensure database up to date on startup
        getWritableDatabase();

        // Publish active server
        activeServer = getServer();
        // A null id means no row was flagged active; activate publishes on its own, so the server
        // is published once on either branch.
        if (getActiveServer().getId() == null)
        { activate(DEFAULT_SERVER); }
        else
        { getActiveServer().publish(); }
    }

    /**
     * Created lazily by get().
     */
    private static ServerList singleton;

    /**
     * Each step runs only when the upgrade crosses its version, so upgrading from 19 to 24 applies
     * the 20, 21, 23 and 24 steps in order; each failure is ignored so a step whose column already
     * exists does not stop the rest.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion < 13 && newVersion >= 13)
        {
            try
            {
                db.execSQL(
                    "ALTER TABLE " + TABLE_SERVERS
                        + " ADD COLUMN misarelShortcut TEXT DEFAULT NULL"
                );
            }
            catch (Exception ignore) { }
        }
        if (oldVersion < 18 && newVersion >= 18)
        {
            try
            {
                db.execSQL(
                    "ALTER TABLE " + TABLE_SERVERS
                        + " ADD COLUMN countryCode TEXT DEFAULT NULL"
                );
            }
            catch (Exception ignore) { }
        }
        if (oldVersion < 19 && newVersion >= 19)
        {
            try
            {
                db.execSQL(
                    "ALTER TABLE " + TABLE_SERVERS
                        + " ADD COLUMN oemKey TEXT DEFAULT NULL"
                );
            }
            catch (Exception ignore) { }
        }
        if (oldVersion < 20 && newVersion >= 20)
        {
            try
            { db.execSQL("ALTER TABLE "+TABLE_SERVERS+" ADD COLUMN sdkId INTEGER DEFAULT NULL"); }
            catch (Exception ignore) { }
            // Rows that existed before sdkId was added are assigned list 2, so updateServerList
            // keeps them only when the incoming list id is 2.
            try
            { db.execSQL("UPDATE "+TABLE_SERVERS+" SET sdkId = 2 WHERE sdkId IS NULL"); }
            catch (Exception ignore) { }
        }
        if (oldVersion < 21 && newVersion >= 21)
        {
            try
            { db.execSQL("ALTER TABLE "+TABLE_SERVERS+" ADD COLUMN codeVerifier TEXT DEFAULT NULL"); }
            catch (Exception ignore) { }
            try
            { db.execSQL("ALTER TABLE "+TABLE_SERVERS+" ADD COLUMN refreshToken TEXT DEFAULT NULL"); }
            catch (Exception ignore) { }
            try
            { db.execSQL("ALTER TABLE "+TABLE_SERVERS+" ADD COLUMN expirationTime INTEGER DEFAULT NULL"); }
            catch (Exception ignore) { }
        }
        if (oldVersion < 23 && newVersion >= 23)
        {
            try
            { db.execSQL("ALTER TABLE "+TABLE_SERVERS+" ADD COLUMN apiToken TEXT DEFAULT NULL"); }
            catch (Exception ignore) { }
            try
            { db.execSQL("ALTER TABLE "+TABLE_SERVERS+" ADD COLUMN apiExpirationTime TEXT DEFAULT NULL"); }
            catch (Exception ignore) { }
        }
        if (oldVersion < 24 && newVersion >= 24)
        {
            try
            { db.execSQL("ALTER TABLE "+TABLE_SERVERS+" ADD COLUMN partnerDept TEXT DEFAULT NULL"); }
            catch (Exception ignore) { }
        }
    }

    @Override
    public String getGlobalUserKey()
    { return getActiveServer().getGlobalUserKey(); }

    /**
     * Only the active row switches from the legacy to the new authorization type; activeServer is
     * not reloaded here.
     */
    @Override
    public void upgradeAccount()
    {
        try (final SQLiteWriteSession session = openWriteSession(this))
        {
            session.execSQL(
                "UPDATE " + TABLE_SERVERS + " SET authorizationType = ?"
                + " WHERE authorizationType = ? AND active = 1",
                ServerCredentials.AuthorizationType.MISAREL_NEW,
                ServerCredentials.AuthorizationType.MISAREL_LEGACY);
            session.commit();
        }
        catch (Exception e)
        { SQLiteWriteSession.Log.w(e); }
    }

    /**
     * Get singleton container of data.
     *
     * @return globally accessible singleton instance.
     */
    public static ServerList get()
    {
        // Double-checked locking builds the instance once; the first caller runs the constructor's
        // database work on its own thread.
        if (singleton == null)
        {
            synchronized (ServerList.class)
            {
                if (singleton == null)
                { singleton = new ServerList(); }
            }
        }
        return singleton;
    }

    /**
     * Goes through get(), so it creates the singleton and opens the database if needed.
     */
    public static void dumpTable(String table)
    { get().dumpData(table); }

    public String getBackendUrl()
    { return getActiveServer().getUrl(); }

    /** Store the partner department on the server record. */
    public void setPartnerDept(String partnerDept)
    {
        // Same pattern as setCredentials: the active server writes within the session, and a
        // failure skips commit and is only logged.
        try (final SQLiteWriteSession session = openWriteSession(this))
        {
            getActiveServer().setPartnerDept(session, partnerDept);
            session.commit();
        }
        catch (Exception e)
        { SQLiteWriteSession.Log.w(e); }
    }
}
