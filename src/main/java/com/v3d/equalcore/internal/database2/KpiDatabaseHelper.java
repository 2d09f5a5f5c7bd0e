/*
 * Manages an encrypted SQLite database of KPI records through OrmLite. The constructor reads the
 * table configurations from a raw resource, and nearly every later operation iterates over that
 * list. onCreate builds each configured table. onUpgrade either rebuilds everything for very old
 * databases or runs a fixed sequence of additive column migrations, each gated by the stored
 * version. delete and update read each foreign field of a KPI by reflection, act on the referenced
 * object through a per-class cached Dao, and then act on the KPI itself.
 */
package com.v3d.equalcore.internal.database2;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.sqlcipher.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.DatabaseTableConfigLoader;
import com.j256.ormlite.table.TableUtils;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

public class KpiDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Table configurations parsed from the ormlite_config_kpis raw resource. Table creation,
     * clearing, the EQKpiBase-based column migrations and the foreign-field lookups in delete and
     * update all walk this list, so an empty list turns them into no-ops.
     */
    @NonNull
    private final List<DatabaseTableConfig<?>> tableConfigs;

    /**
     * Holds one Dao per data class, filled lazily by getCachedDao so repeated deletes and updates
     * reuse the same Dao instead of asking the parent for it each time.
     */
    @NonNull
    private final HashMap<Class<EQKpiInterface>, Dao<EQKpiInterface, Integer>> daoCache = new HashMap<>();

    /**
     * Matches on exact class equality. An instance of a subclass of a configured class gets null
     * here, and delete and update then return 0 without touching the database.
     */
    @Nullable
    private DatabaseTableConfig<?> findTableConfig(Class<?> clazz) {
        for(DatabaseTableConfig<?> config : tableConfigs) {
            if(config.getDataClass().equals(clazz)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Returns the cached Dao for the class or, on the first call, obtains it from getDao and
     * stores it. The raw types and casts let one map hold Daos for every KPI class under the
     * EQKpiInterface type. A getDao failure propagates as SQLException and nothing is cached.
     */
    @Nullable
    public Dao<EQKpiInterface, Integer> getCachedDao(final Class<?> clazz) throws SQLException {
        //noinspection SuspiciousMethodCalls
        if(this.daoCache.containsKey(clazz)) {
            //noinspection unchecked
            return this.daoCache.get(clazz);
        } else {
            //noinspection rawtypes
            final Dao dao = this.getDao(clazz);
            //noinspection unchecked
            this.daoCache.put((Class<EQKpiInterface>) clazz, dao);
            //noinspection unchecked
            return dao;
        }
    }

    /**
     * Opens the raw resource with the given id; the caller owns the returned stream and must close
     * it.
     */
    @NonNull
    private InputStream openConfigStream(@NonNull Context context, int resId) {
        InputStream stream = context.getResources().openRawResource(resId);
        if(stream == null) {
            throw new IllegalStateException("Could not find object config file with id " + resId);
        }
        return stream;
    }

    @NonNull
    private List<DatabaseTableConfig<?>> loadTableConfigs(@NonNull Context context) {
        // The resource id is looked up by name at runtime in the application's own package, the
        // same lookup the constructor passes to the parent.
        int resId = context.getResources().getIdentifier("ormlite_config_kpis", "raw", context.getPackageName());
        InputStream stream = openConfigStream(context, resId);
        try {
            // Parsing uses a 4096-character buffer. Any exception while reading yields an empty
            // list instead of failing construction, after which this class creates, clears and
            // migrates no configured tables.
            return DatabaseTableConfigLoader.loadDatabaseConfigFromReader(
                new BufferedReader(new InputStreamReader(stream), 4096));
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            // The stream is closed whether parsing succeeded or not, and a failure to close is
            // ignored so it cannot replace the returned list.
            try {
                stream.close();
            } catch (IOException ignore) {}
        }
    }

    public KpiDatabaseHelper(@NonNull Context context) {
        // Opens kpis.db with database version 50000, the same configuration resource, and the
        // password from EncryptedDatabaseHelper. onUpgrade then receives any older stored version
        // as oldVersion.
        super(context, "kpis.db", null, 50000, context.getResources().getIdentifier("ormlite_config_kpis", "raw", context.getPackageName()), EncryptedDatabaseHelper.getPassword());

        // Assigned only after the parent constructor returns. onCreate and onUpgrade read this
        // list, so the database must not be opened before this assignment.
        tableConfigs = loadTableConfigs(context);
    }

    /**
     * Creates only the configured tables that do not yet exist, passing each full config. A
     * failure is logged as a warning and the loop moves on, so one bad table does not stop the
     * rest.
     */
    public void createTablesIfNotExist() {
        for (DatabaseTableConfig<?> config : tableConfigs) {
            try {
                TableUtils.createTableIfNotExists(getConnectionSource(), config);
            } catch (SQLException e) {
                EQLog.w("V3D-EQ-DB", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Runs on a fresh database and creates each table from its data class alone rather than from
     * the loaded config object. Unlike createTablesIfNotExist, the first failure aborts with a
     * RuntimeException and the remaining tables in the list are not attempted.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        for (DatabaseTableConfig<?> config : tableConfigs) {
            try {
                //noinspection unchecked
                TableUtils.createTable(connectionSource, config.getDataClass());
            } catch (SQLException e) {
                EQLog.e("V3D-EQ-DB", "Unable to create databases (" + e + ")");
                throw new RuntimeException("Failed on DB creation", e);
            }
        }
    }

    /**
     * Chooses between a destructive rebuild and incremental migration from oldVersion alone;
     * newVersion is not consulted.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        EQLog.i("V3D-EQ-DB", "Upgrade tables");

        // Databases older than version 17 are not migrated: every configured table is dropped and
        // recreated, so all stored KPI rows are lost. Drop errors are ignored (ignoreErrors is
        // true and any exception is only logged), but a create failure aborts the upgrade.
        if(oldVersion < 17) {
            for (DatabaseTableConfig<?> config : tableConfigs) {
                try {
                    //noinspection unchecked
                    TableUtils.dropTable(cs, config.getDataClass(), true);
                } catch (Exception ex) {
                    EQLog.e("V3D-EQ-DB", ex.getMessage());
                }
                try {
                    //noinspection unchecked
                    TableUtils.createTable(cs, config.getDataClass());
                } catch (SQLException e) {
                    EQLog.e("V3D-EQ-DB", e.getMessage());
                    throw new RuntimeException("Failed on DB upgrade", e);
                }
            }
        } else {
            // Every step below runs on each upgrade and checks oldVersion itself; missing tables
            // are created first so the column steps can find them. Example with oldVersion 280:
            // the steps gated at ==17, ==18, ==19, <=20, <=22, <240, <241, <242, <250, <260, <261,
            // <270 and <280 do nothing. The <281, <290, <300, <320, <321 and <322 steps run, and
            // addAdvertisingAndRadioColumns always runs.
            try {
                createTablesIfNotExist();
                migrateEventIdColumns(db, oldVersion);
                migrateHttpTypeV19(db, oldVersion);
                migrateHttpTypeV20(db, oldVersion);
                migrateTimezoneColumns(db, oldVersion);
                migrateBefore23(oldVersion);
                migrateVideoQualityColumns(db, oldVersion);
                migrateShooterColumns(db, oldVersion);
                migrateRadioTelephonyColumn(db, oldVersion);
                migrateDeviceTypeColumns(db, oldVersion);
                migrateScreenColumns(db, oldVersion);
                migrateGroupIdColumns(db, oldVersion);
                migrateDeviceOptInV9110(db, oldVersion);
                migrateSimColumns(db, oldVersion);
                migrateDeviceOptInV9123(db, oldVersion);
                migrateRadioSourceV916(db, oldVersion);
                migrateRadioSourceLegacy(db, oldVersion);
                migrateDeviceInformationColumns(db, oldVersion);
                migrateGatewayColumns(db, oldVersion);
                migratePingIpColumn(db, oldVersion);
                addAdvertisingAndRadioColumns(db, oldVersion);
            } catch (Exception ex) {
                EQLog.e("V3D-EQ-DB", "" + ex);
                throw new RuntimeException("Failed on DB upgrade", ex);
            }
        }
    }

    /**
     * Has no version gate, so it runs on every upgrade from version 17 onward. Each add goes
     * through addColumnIfMissing, so repeating it against a table that already has the column
     * changes nothing. Columns added this way have no default, so existing rows read NULL in them.
     */
    private void addAdvertisingAndRadioColumns(SQLiteDatabase db, int previousVersion) {
        EQLog.d("V3D-EQ-DB", "updateTablesAddColumns Last version: " + previousVersion + ", Current version: 50000");

        addColumnIfMissing(db, "radio_kpipart", "radio_band_label", " VARCHAR ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_ss_rsrp", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_ss_rsrq", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_ss_sinr", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_ci", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_ci", " INTEGER ");
        addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_24G_free_channel", " INTEGER ");
        addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_24Ghz_best_channel", " INTEGER ");
        addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_24Ghz_best_signal_margin", " INTEGER ");
        addColumnIfMissing(db, "network_kpipart", "network_5g_time_value", " INTEGER ");
        addColumnIfMissing(db, "sim_kpipart", "sim_subscription_id", " INTEGER ");

        // The advertising id column is added to each listed table by name, not by walking the
        // EQKpiBase configs as the gateway, device information and group id steps do.
        addColumnIfMissing(db, "eqkpibase", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "eqkpibasefull", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "application_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "appstats_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "boot_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "comlink_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "connection_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "coverage_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "data_app_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "ftp_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "handsfree_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "http_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "isho_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "mail_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "mms_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "netstat_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "ping_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "sms_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "tbm_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "ticket_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "video_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "voice_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "web_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "event_questionnaire_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "scoring_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "shooter_kpi", "kpibase_advertising_id", " VARCHAR ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_state", " INTEGER ");
        addColumnIfMissing(db, "device_kpipart", "device_first_name", " VARCHAR ");
        addColumnIfMissing(db, "device_kpipart", "device_last_name", " VARCHAR ");
        addColumnIfMissing(db, "device_kpipart", "device_mail", " VARCHAR ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_tac", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_csi_rsrp", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_csi_rsrq", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_csi_sinr", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_pci", " INTEGER ");
        addColumnIfMissing(db, "radio_kpipart", "radio_nr_arfcn", " INTEGER ");
        addColumnIfMissing(db, "isho_kpipart", "isho_change_type", " VARCHAR ");
        addColumnIfMissing(db, "apn_kpipart", "apn_apn", " BLOB ");

    }

    /**
     * Before version 321, adds kpibase_gateway to every configured table whose data class is
     * EQKpiBase or a subclass, taking table names from the configs. It then adds fixed Wi-Fi
     * access point and band columns.
     */
    private void migrateGatewayColumns(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 321) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_3_0_2");
            for (DatabaseTableConfig<?> tableConfig : tableConfigs) {
                // isAssignableFrom is true when the config's class is EQKpiBase or extends it, so
                // tables for classes outside that hierarchy are skipped.
                if (EQKpiBase.class.isAssignableFrom(tableConfig.getDataClass())) {
                    addColumnIfMissing(db, tableConfig.getTableName(), "kpibase_gateway", " INTEGER ");
                }
            }
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_worst_interferer_margin", " INTEGER ");
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_aps_24ghz", " INTEGER ");
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_aps_5ghz", " INTEGER ");
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_sinr_interfering_aps", " INTEGER ");
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_rssi_interfering_aps", " INTEGER ");
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_repeaters", " INTEGER ");
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_24ghz_repeaters", " INTEGER ");
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_5ghz_repeaters", " INTEGER ");
            addColumnIfMissing(db, "wifi_access_points_kpipart", "wifi_best_repeater_margin", " INTEGER ");
            addColumnIfMissing(db, "wifi_kpipart", "wifi_band", " INTEGER ");
        }
    }
    /**
     * Before version 320, the same EQKpiBase walk adds kpibase_device_information. It then adds
     * radio and Wi-Fi columns and the Wi-Fi access point links on the shooter and scoring tables.
     */
    private void migrateDeviceInformationColumns(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 320) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_3_0_0");
            for (DatabaseTableConfig<?> tableConfig : tableConfigs) {
                if (EQKpiBase.class.isAssignableFrom(tableConfig.getDataClass())) {
                    addColumnIfMissing(db, tableConfig.getTableName(), "kpibase_device_information", " INTEGER ");
                }
            }
            addColumnIfMissing(db, "radio_kpipart", "radio_timing_advance", " FLOAT ");
            addColumnIfMissing(db, "radio_kpipart", "radio_earfcn", " INTEGER ");
            addColumnIfMissing(db, "radio_kpipart", "radio_distance_from_cell", " INTEGER ");
            addColumnIfMissing(db, "radio_kpipart", "radio_api", " INTEGER ");
            addColumnIfMissing(db, "radio_kpipart", "radio_lte_band_width", " INTEGER ");
            addColumnIfMissing(db, "wifi_kpipart", "wifi_frequency", " INTEGER ");
            addColumnIfMissing(db, "wifi_kpipart", "wifi_5g_compatible", " BOOLEAN ");
            addColumnIfMissing(db, "wifi_kpipart", "wifi_band_with", " INTEGER ");
            addColumnIfMissing(db, "wifi_kpipart", "wifi_distance", " INTEGER ");
            addColumnIfMissing(db, "wifi_kpipart", "wifi_channel", " INTEGER ");
            addColumnIfMissing(db, "shooter_kpi", "shooter_wifi_ap_kpipart", " INTEGER ");
            addColumnIfMissing(db, "shooter_kpi", "shooter_wifi_ap_kpipart_end", " INTEGER ");
            addColumnIfMissing(db, "scoring_kpi", "scoring_wifi_ap_kpipart", " INTEGER ");
            addColumnIfMissing(db, "scoring_kpi", "scoring_wifi_ap_kpipart_end", " INTEGER ");

        }
    }

    /**
     * This step and migrateRadioSourceV916 both add radio_source. For a database below 290 both
     * run, and the second finds the column through hasColumn and does nothing.
     */
    private void migrateRadioSourceLegacy(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 300) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_1_6_0");
            addColumnIfMissing(db, "radio_kpipart", "radio_source", " INTEGER ");
        }
    }

    /**
     * Before version 290, adds radio_source to radio_kpipart when it is absent.
     */
    private void migrateRadioSourceV916(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 290) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_1_6_0");
            addColumnIfMissing(db, "radio_kpipart", "radio_source", " INTEGER ");
        }
    }

    /**
     * Before version 281, adds the opt-in, multi-app and cluster error columns to device_kpipart
     * when absent.
     */
    private void migrateDeviceOptInV9123(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 281) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_1_2_3");
            addColumnIfMissing(db, "device_kpipart", "device_opt_in", " INTEGER ");
            addColumnIfMissing(db, "device_kpipart", "device_multi_app", " INTEGER ");
            addColumnIfMissing(db, "device_kpipart", "device_cluster_id_error", " VARCHAR ");
        }
    }

    /**
     * Before version 280, adds the SIM slot count and permissions on the device part, plus the
     * slot number and per-service preference flags on the SIM part.
     */
    private void migrateSimColumns(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 280) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_1_2_0");
            addColumnIfMissing(db, "device_kpipart", "device_number_of_sim_slot", " INTEGER ");
            addColumnIfMissing(db, "device_kpipart", "device_permissions", " INTEGER ");
            addColumnIfMissing(db, "sim_kpipart", "sim_slot_number", " INTEGER ");
            addColumnIfMissing(db, "sim_kpipart", "sim_user_preference_data", " BOOLEAN ");
            addColumnIfMissing(db, "sim_kpipart", "sim_user_preference_voice", " BOOLEAN ");
            addColumnIfMissing(db, "sim_kpipart", "sim_user_preference_message", " BOOLEAN ");
        }
    }

    /**
     * Adds the same three device columns as migrateDeviceOptInV9123. A database below 270 goes
     * through both, and the later existence check skips the second attempt.
     */
    private void migrateDeviceOptInV9110(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 270) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_1_1_0");
            addColumnIfMissing(db, "device_kpipart", "device_opt_in", " INTEGER ");
            addColumnIfMissing(db, "device_kpipart", "device_multi_app", " INTEGER ");
            addColumnIfMissing(db, "device_kpipart", "device_cluster_id_error", " VARCHAR ");
        }
    }

    /**
     * Before version 261, adds kpibase_group_id to every configured table whose data class is
     * EQKpiBase or a subclass.
     */
    private void migrateGroupIdColumns(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 261) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_1_0_4");
            for (DatabaseTableConfig<?> tableConfig : tableConfigs) {
                if (EQKpiBase.class.isAssignableFrom(tableConfig.getDataClass())) {
                    addColumnIfMissing(db, tableConfig.getTableName(), "kpibase_group_id", " INTEGER ");
                }
            }
        }
    }

    private void migrateScreenColumns(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 260) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9_1_0_0");

            addColumnIfMissing(db, "isho_kpipart", "voice_identifier", " INTEGER ");
            addColumnIfMissing(db, "shooter_kpipart", "shooter_mscore_module", " INTEGER ");
            addColumnIfMissing(db, "device_kpipart", "device_screen_height", " INTEGER ");
            addColumnIfMissing(db, "device_kpipart", "device_screen_width", " INTEGER ");
            addColumnIfMissing(db, "device_kpipart", "device_screen_density", " INTEGER ");
        }
    }

    /**
     * Before version 250, adds a type allocation code on the device part and an internet service
     * provider on the Wi-Fi part.
     */
    private void migrateDeviceTypeColumns(SQLiteDatabase db, int previousVersion) {
        if (previousVersion < 250) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + previousVersion + " to 9.0.1.0");

            addColumnIfMissing(db, "device_kpipart", "device_type_allocation_code", " VARCHAR ");
            addColumnIfMissing(db, "wifi_kpipart", "wifi_internet_service_provider", " VARCHAR ");
        }
    }

    private void migrateRadioTelephonyColumn(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 242) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + oldVersion + " to 9.0.0.17");
            addColumnIfMissing(db, "radio_kpipart", "radio_telephony_network", " INTEGER ");
        }
    }

    /**
     * Before version 241, adds jitter buffer counters, a process identifier and a FLOAT mean
     * opinion score to the shooter part.
     */
    private void migrateShooterColumns(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 241) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + oldVersion + " to 9.0.0.12");

            addColumnIfMissing(db, "shooter_kpipart", "shooter_jitter_buffer_underun", " INTEGER ");
            addColumnIfMissing(db, "shooter_kpipart", "shooter_jitter_buffer_overflow", " INTEGER ");
            addColumnIfMissing(db, "shooter_kpipart", "shooter_process_identifier", " INTEGER ");
            addColumnIfMissing(db, "shooter_kpipart", "shooter_mean_opinion_score", " FLOAT ");
        }
    }

    /**
     * Before version 240, adds the video quality columns (the percentile is stored as a BLOB), a
     * radio link on the netstat part and a handset flag on the voice part.
     */
    private void migrateVideoQualityColumns(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 240) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + oldVersion + " to 9.0.0.0");
            addColumnIfMissing(db, "video_kpipart", "video_quality_start", " INTEGER ");
            addColumnIfMissing(db, "video_kpipart", "video_quality_end", " INTEGER ");
            addColumnIfMissing(db, "video_kpipart", "video_quality_change_number", " INTEGER ");
            addColumnIfMissing(db, "video_kpipart", "video_quality_percentile", " BLOB ");

            // The type argument carries a full REFERENCES clause with ON DELETE CASCADE. The
            // helpers splice the type text after the column name unchanged, so a column constraint
            // can be passed this way.
            addColumnIfMissing(db, "netstat_kpipart", "kpibase_radio_cov", " INTEGER references radio_kpipart (radio_part_id) on delete cascade");
            addColumnIfMissing(db, "voice_kpipart", "voice_handset_detected", " INTEGER ");
        }
    }

    private void migrateBefore23(int oldVersion) {
        if (oldVersion <= 22) {
            EQLog.d("V3D-EQ-DB", "migrateDatabase old to 23");
        }
    }

    /**
     * Runs only when the stored version is exactly 17 and uses addColumn, which does not check for
     * the column first. It therefore relies on these tables lacking kpibase_event_id at that
     * version; otherwise the ALTER fails and the upgrade aborts.
     */
    private void migrateEventIdColumns(SQLiteDatabase db, int oldVersion) {

        if(oldVersion == 17) {
            EQLog.d("V3D-EQ-DB", "migrateDatabaseFrom17to18");

            addColumn(db, "application_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "boot_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "comlink_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "connection_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "coverage_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "data_app_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "data_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "eqapplicationvolumekpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "eqkpibase", "kpibase_event_id", " INTEGER ");
            addColumn(db, "eqkpibasefull", "kpibase_event_id", " INTEGER ");
            addColumn(db, "ftp_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "http_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "isho_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "mail_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "mms_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "netstat_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "ping_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "sms_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "tbm_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "timebasedquest_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "ticket_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "video_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "voice_kpi", "kpibase_event_id", " INTEGER ");
            addColumn(db, "web_kpi", "kpibase_event_id", " INTEGER ");
            // video_ad_played is the one column in this step given a default, written as '0', so
            // existing video part rows read that value instead of NULL.
            addColumnWithDefault(db, "video_kpipart", "video_ad_played", " BOOLEAN ", "0");

            // Must come after the tbm_kpi column is added. For each tbm_kpi row it copies
            // tbm_event from the tbm_kpipart row whose tbm_part_id equals that row's tbm_kpipart
            // link. Rows with no matching part get NULL.
            db.execSQL("UPDATE tbm_kpi SET kpibase_event_id = (SELECT tbm_event FROM tbm_kpipart WHERE tbm_part_id = tbm_kpi.tbm_kpipart)");
        }

    }

    /**
     * Runs for exactly version 18 and uses the unchecked addColumn, so it relies on http_type
     * being absent at that version.
     */
    private void migrateHttpTypeV19(SQLiteDatabase db, int oldVersion) {
        if(oldVersion == 18) {
            EQLog.d("V3D-EQ-DB", "migrateDatabase18to19");
            addColumn(db, "http_kpipart", "http_type", " INTEGER ");
        }
    }

    /**
     * Runs for exactly version 19; here the add is checked, so an existing http_type column is
     * left as is.
     */
    private void migrateHttpTypeV20(SQLiteDatabase db, int oldVersion) {
        if(oldVersion == 19) {
            EQLog.d("V3D-EQ-DB", "migrateDatabase19to20");
            addColumnIfMissing(db, "http_kpipart", "http_type", " INTEGER ");
        }
    }

    /**
     * Before version 322, adds the ping IP address part link to ping_kpi when absent.
     */
    private void migratePingIpColumn(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 322) {
            EQLog.d("V3D-EQ-DB", "migrate database from " + oldVersion + " to 9_3_0_8");
            addColumnIfMissing(db, "ping_kpi", "ping_ip_address_kpipart", " INTEGER ");
        }
    }

    /**
     * Covers versions 17 through 20, since older ones were rebuilt in onUpgrade. Adds
     * kpibase_timezone_id with the device's current default zone ID as the column default, so
     * every pre-existing row reads the zone in effect at upgrade time. The adds are unchecked, so
     * a table that already holds the column aborts the upgrade.
     */
    private void migrateTimezoneColumns(SQLiteDatabase db, int oldVersion) {
        if(oldVersion <= 20) {
            EQLog.d("V3D-EQ-DB", "migrateDatabaseOldto21");
            String defTimezoneId = TimeZone.getDefault().getID();

            addColumnWithDefault(db, "application_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "boot_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "comlink_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "connection_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "coverage_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "data_app_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "data_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "eqapplicationvolumekpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "eqkpibase", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "eqkpibasefull", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "ftp_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "http_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "isho_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "mail_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "mms_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "netstat_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "ping_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "sms_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "tbm_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "timebasedquest_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "ticket_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "video_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "voice_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
            addColumnWithDefault(db, "web_kpi", "kpibase_timezone_id", " VARCHAR ", defTimezoneId);
        }
    }

    /**
     * Adds the column without checking whether it exists. SQLite rejects ADD COLUMN for a name
     * already present, and that exception propagates to onUpgrade. Example: ("http_kpipart",
     * "http_type", " INTEGER ") gives ALTER TABLE http_kpipart ADD COLUMN http_type  INTEGER ; the
     * padded type strings only add whitespace.
     */
    private void addColumn(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String column, @NonNull String type) {
        EQLog.v("V3D-EQ-DB", "Add column "+column+" to table "+table);
        db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s", table, column, type));
    }

    /**
     * Queries hasColumn first, so calling it again for the same table and column is harmless. This
     * is what lets the version-gated steps overlap and addAdvertisingAndRadioColumns run on every
     * upgrade.
     */
    private void addColumnIfMissing(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String column, @NonNull String type) {
        if(!hasColumn(db, table, column)) {
            EQLog.d("V3D-EQ-DB", "Column " + column + "in table " + table + "is added");
            db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s", table, column, type));
        }
    }

    /**
     * Wraps defValue in single quotes as a SQL string literal, so rows already in the table read
     * that value in the new column. For example, the timezone step on boot_kpi yields ALTER TABLE
     * boot_kpi ADD COLUMN kpibase_timezone_id  VARCHAR  default followed by the quoted zone ID.
     */
    private void addColumnWithDefault(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String column, @NonNull String type, @NonNull String defValue) {
        EQLog.v("V3D-EQ-DB", "Add column "+column+" to table "+table+" with default value "+defValue);
        db.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN %s %s default '%s'", table, column, type, defValue));
    }

    private boolean hasColumn(@NonNull SQLiteDatabase db, @NonNull String table, @NonNull String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ");", null);

            // The count check keeps moveToFirst and the do-while loop from reading an empty
            // cursor.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                        return true;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            // The cursor is closed on every path, including the early return from inside the loop.
            if(cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Deletes every row from each configured table but keeps the tables. The first SQLException
     * ends the loop, so tables after the failing one keep their rows, and the error is only
     * logged.
     */
    public void clearTables() {
        try {
            for(DatabaseTableConfig<?> config : tableConfigs) {
                //noinspection unchecked
                TableUtils.clearTable(getConnectionSource(), config.getDataClass());
            }
        } catch (SQLException e) {
            EQLog.e("V3D-EQ-DB", "Unable to create databases (" + e + ")");
        }

    }

    /**
     *  Delete KPI from the corresponding table.
     * @param kpi Kpi to delete
     * @return Number of element deleted
     */
    @SuppressWarnings("UnusedReturnValue")
    public int delete(@NonNull EQKpiInterface kpi) {
        int result = 0;
        // For a KPI with two foreign fields that are both set and stored, each delete removes one
        // row, so the result is 3.
        result += deleteWithForeignKeys(kpi);

        return result;
    }

    /**
     * Deletes each object referenced by a foreign field in the KPI's config first and the KPI
     * last, summing the Dao row counts. Only one level is followed; foreign fields of the
     * referenced objects are not visited. A missing or failing foreign object is logged and
     * skipped, and the KPI itself is still deleted.
     */
    private int deleteWithForeignKeys(EQKpiInterface kpi) {

        EQLog.d("V3D-EQ-DB", "Delete KPI : " + kpi);

        DatabaseTableConfig<?> tableConfig = findTableConfig(kpi.getClass());
        // Without a config there are no known foreign fields, and the KPI itself is not deleted
        // either.
        if(tableConfig == null) {
            return 0;
        }
        int result = 0;
        for(DatabaseFieldConfig fieldConfig : tableConfig.getFieldConfigs()) {
            if(!fieldConfig.isForeign()) {
                continue;
            }
            final String fieldName = fieldConfig.getFieldName();
            // The value is read by reflection using the field name from the config, so that name
            // must match a Java field declared on the KPI class or one of its superclasses.
            EQKpiInterface foreign = getForeignKpi(kpi, fieldName);
            if(foreign == null) {
                EQLog.e("V3D-EQ-DB", "Failed to delete foreign " + fieldName);
                continue;
            }

            try {
                // The Dao is chosen by the foreign object's runtime class, so each part is deleted
                // from its own table.
                Dao<EQKpiInterface, Integer> dao = getCachedDao(foreign.getClass());
                if(dao != null) {
                    result += dao.delete(foreign);
                }
            } catch (SQLException e) {
                EQLog.e("V3D-EQ-DB", "Failed to delete object " + foreign + "(" + e + ")");
            }
        }

        // Runs even when some foreign deletes failed. A failure here is logged as a warning, and
        // the count gathered so far is still returned.
        try {
            Dao<EQKpiInterface, Integer> dao = getCachedDao(kpi.getClass());
            if(dao != null) {
                result += dao.delete(kpi);
            }
        } catch (SQLException e) {
            EQLog.w("V3D-EQ-DB", "Can't delete " + kpi);
        }

        return result;
    }

    /**
     *  Update KPI to the corresponding table.
     * @param kpi Kpi to update
     * @return Number of element updated
     */
    public int update(@NonNull EQKpiInterface kpi) {
        EQLog.d("V3D-EQ-DB", "Delete KPI : " + kpi);

        // Follows the same walk as deleteWithForeignKeys with update in place of delete. Foreign
        // objects are updated before the KPI, one level deep, and failures are logged and skipped.
        // The result sums the row counts and is 0 when the class has no config.
        DatabaseTableConfig<?> tableConfig = findTableConfig(kpi.getClass());
        if(tableConfig == null) {
            return 0;
        }
        int result = 0;
        for(DatabaseFieldConfig fieldConfig : tableConfig.getFieldConfigs()) {
            if(!fieldConfig.isForeign()) {
                continue;
            }
            final String fieldName = fieldConfig.getFieldName();
            EQKpiInterface foreign = getForeignKpi(kpi, fieldName);
            if(foreign == null) {
                EQLog.e("V3D-EQ-DB", "Failed to update foreign " + fieldName);
                continue;
            }

            try {
                Dao<EQKpiInterface, Integer> dao = getCachedDao(foreign.getClass());
                if(dao != null) {
                    result += dao.update(foreign);
                }
            } catch (SQLException e) {
                EQLog.e("V3D-EQ-DB", "Failed to update object " + foreign + "(" + e + ")");
            }
        }

        try {
            Dao<EQKpiInterface, Integer> dao = getCachedDao(kpi.getClass());
            if(dao != null) {
                result += dao.update(kpi);
            }
        } catch (SQLException e) {
            EQLog.w("V3D-EQ-DB", "Can't update " + kpi);
        }

        return result;
    }

    /**
     * Returns the named field's value only when it is an EQKpiInterface. A null value or any other
     * type is logged and gives null, as does any reflection failure.
     */
    @Nullable
    private EQKpiInterface getForeignKpi(@NonNull EQKpiInterface kpi, @NonNull String fieldName) {
        try {
            final Field field = findDeclaredField(kpi.getClass(), fieldName);
            if(field == null) {
                return null;
            }
            // setAccessible lets field.get read private fields, including ones declared on a
            // superclass.
            field.setAccessible(true);
            Object foreignObject;
            foreignObject =  field.get(kpi);
            if(foreignObject instanceof EQKpiInterface) {
                return (EQKpiInterface) foreignObject;
            }
            EQLog.w("V3D-EQ-DB", "Object " + foreignObject + " is not an instance of KPI Interface");
        } catch (IllegalAccessException e) {
            EQLog.e("V3D-EQ-DB", "Can't access to field (" + e + ")");
        } catch (Exception e) {
            EQLog.e("V3D-EQ-DB", "Fatal error (" + e + ")");
        }
        return null;
    }

    /**
     * getDeclaredField sees only fields declared on the class itself, so on a miss this recurses
     * into the superclass. The walk returns null once it passes Object, whose superclass is null.
     */
    @Nullable
    private Field findDeclaredField(@NonNull Class<?> clazz, @NonNull String fieldName) {
        try {
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            if(clazz.getSuperclass() != null) {
                return findDeclaredField(clazz.getSuperclass(), fieldName);
            }
            return null;
        }
    }
}
