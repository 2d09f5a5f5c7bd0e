/*
 * Stores KPI results in the KPI database and applies retention rules kept in a private
 * SharedPreferences file. save passes each KPI to the UI cubes and the alert engine when
 * configured. Only if the KPI's mode/service pair is enabled does it create or update the row and
 * then check the storage limits, broadcasting an event for each limit reached. Enabled flags are
 * stored as booleans under "mode-service" keys, and the three limits as ints that default to -1,
 * which suppresses the size, percent and age actions. The clear methods look up each service's KPI
 * class and delete matching rows one by one.
 */
package com.v3d.equalcore.internal.database.dao;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.EQServiceMode;
import com.v3d.equalcore.external.manager.result.data.EQData;
import com.v3d.equalcore.inpc.server.BroadcastSender;
import com.v3d.equalcore.internal.alerting.engine.core.AlertEngine;
import com.v3d.equalcore.internal.api.StorageApi;
import com.v3d.equalcore.internal.configuration.customer.DefaultConfig;
import com.v3d.equalcore.internal.cube.exception.NotInitializedException;
import com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork.CellularNetworkCube;
import com.v3d.equalcore.internal.cube.CubeProvider;
import com.v3d.equalcore.internal.enums.EQServiceFactory;
import com.v3d.equalcore.internal.exception.EQException;
import com.v3d.equalcore.internal.exception.EQFunctionalException;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.part.EQApplicationStatisticsKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQBatteryKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.provider.KpiProviderService;
import com.v3d.equalcore.internal.scenario.criteria.BooleanCriterion;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.cube.ui.battery.DeviceBatteryCube;
import com.v3d.equalcore.internal.coverage.CoverageTable;
import com.v3d.equalcore.internal.cube2.DataPerformanceTable;
import com.v3d.equalcore.internal.cube.technology.TechnoTable;
import com.v3d.equalcore.internal.cube.voice.VoiceCubeTable;
import com.v3d.equalcore.internal.utils.BundleBuilder;
import com.v3d.equalcore.internal.utils.DeviceUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ResultManager extends BaseManager<BooleanCriterion> implements StorageApi  {

	// Logger tag
	private static final String	TAG	= "V3D-EQ-DB";

	/**
	 * Holds one boolean per mode/service pair plus the maximum-age, minimum-percent and
	 * minimum-size ints, and is opened once in the constructor.
	 */
	private final SharedPreferences		preferences;
	@NonNull
	private final BroadcastSender serverBridge;
	@NonNull
	private final KpiProviderService			eventDispatcher;
	@NonNull
	private final DefaultConfig customerConfiguration;

    @NonNull
    private final AlertEngine alertEngine;

    public ResultManager(@NonNull Context context, @NonNull BooleanCriterion defaultActiveCriteria, @NonNull BroadcastSender serverBridge,
                         @NonNull KpiProviderService eventDispatcher, @NonNull DefaultConfig customerConfiguration,
                         @NonNull AlertEngine alertEngine){
        super(context, defaultActiveCriteria);

        EQLog.i(TAG, "Init result manager");
        preferences = getContext().getSharedPreferences("com.v3d.eqcore.PREF_SDK_RESULTS", Context.MODE_PRIVATE);
        this.serverBridge = serverBridge;
        this.eventDispatcher = eventDispatcher;
        this.customerConfiguration = customerConfiguration;
        this.alertEngine = alertEngine;
    }

    /**
     * Despite its name, this only reports whether storage is enabled for the KPI's mode and
     * service, and is false when the flag was never set.
     */
    private boolean checkAlert(EQKpiBase pKpi) {
		EQLog.v("V3D-EQ-MANAGER", "checkAlert("+pKpi+")");

		boolean wReturningValue = false;
		EQServiceMode mode = pKpi.getMode();
		EQService service = pKpi.getService();

		wReturningValue = isEnabled(mode, service);

		return wReturningValue;
	}

    /**
     * True only when at least one row was deleted; storeKpi ignores this result.
     */
    private boolean removeKpi(EQKpiInterface kpi) throws SQLException {
        return CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().delete(kpi) > 0;
    }

    /**
     * The DAO is chosen by the KPI's runtime class, so each KPI type goes to its own table.
     */
    private void createKpi(EQKpiInterface kpi) throws SQLException {
        // creating
        Dao dao = CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().getDao(kpi.getClass());
        dao.create(kpi);
    }

    private void updateKpi(EQKpiInterface kpi) throws SQLException {
        CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().update(kpi);
    }

    private void enforcePercentLimit() {
        EQLog.v("V3D-EQ-MANAGER", "checkMinSizePercentLimit()");

        EQLog.i("V3D-EQ-MANAGER", "[PARAMS] min storage:" + getMinStoragePercentage() + "%");
        EQLog.i("V3D-EQ-MANAGER", "[DEVICE] min storage:" + DeviceUtils.getInternalFreePercent() + "%");

        // With a limit of 10% and 8% free, 10 >= 8 and a "PERCENT" broadcast is sent. The inner
        // check stops an unset -1 limit from broadcasting even if the free percentage were
        // reported as negative.
        if (getMinStoragePercentage() >= DeviceUtils.getInternalFreePercent()) {
            // Limit reached -> Notify
            if (getMinStoragePercentage() >= 0)
                serverBridge.sendBroadcast(getContext(), "com.v3d.equalone.ACTION_MAX_STORAGE_REACHED",
                        new BundleBuilder().putString("com.v3d.eqcore.equalone.EXTRA_EVENT", "PERCENT").getBundle());
        }
    }

    private void enforceSizeLimit() {
        EQLog.v("V3D-EQ-MANAGER", "checkMinSizeStorageLimit()");

        EQLog.i("V3D-EQ-MANAGER", "[PARAMS] min storage:" + getMinStorageSize() + "Mb");
        EQLog.i("V3D-EQ-MANAGER", "[DEVICE] min storage:" + DeviceUtils.getInternalFreeSpace() + "kb");

        // The limit is in MB and is multiplied by 1000 to compare with free space logged in kb. A
        // limit of 50 gives 50000, so 40000 free sends a "SIZE" broadcast; an unset -1 never
        // broadcasts.
        if (getMinStorageSize() * 1000 >= DeviceUtils.getInternalFreeSpace()) {
            // Limit reached -> Notify
            if (getMinStorageSize() >= 0)
            serverBridge.sendBroadcast(getContext(), "com.v3d.equalone.ACTION_MAX_STORAGE_REACHED",
                    new BundleBuilder().putString("com.v3d.eqcore.equalone.EXTRA_EVENT", "SIZE").getBundle());
        }
    }

    /**
     * Checks the storage limits (minimum free size, minimum free percentage, maximum age of
     * results) and whether any storage is left on the device.
     */
    private void enforceStorageLimits() {
        EQLog.v("V3D-EQ-MANAGER", "checkStorageLimit()");

        // The order is size, then percent, then the age purge, then the zero-free-space check.
        // Each step broadcasts independently, so one call can send several events.
        enforceSizeLimit();
        enforcePercentLimit();
        // Whenever a maximum age is set, this purges old rows and also broadcasts "TIME", even if
        // nothing was deleted.
        startInternal();
        enforceNoStorageLeft();
    }

	/**
	 * Cubes and the alert engine see every non-null KPI, even those not stored. The casts assume
	 * kpi is both an EQData and an EQKpiBase.
	 */
	public void save(EQKpiInterface kpi) throws EQTechnicalException {
        if (kpi != null) {
            EQLog.v(TAG, "saveKpiResultToDataBase (" + kpi + ")");
            if(customerConfiguration.isUserInterfaceCube()){
                notifyCubes((EQData)kpi);
                alertEngine.notifyObservers(kpi);
            }
            if (checkAlert((EQKpiBase) kpi)) {
                // A failed write becomes EQTechnicalException code 7000, and limits are checked
                // only after a successful write.
                if (!saveOrUpdateKpi(kpi)) {
                    throw new EQTechnicalException(7000, new EQException("ERROR"));
                }
                enforceStorageLimits();
            }
        }else
            EQLog.i(TAG, "KPI is null !!");
	}

	/**
	 * Unlike save, this never creates a row: an enabled pair updates the existing row and a
	 * disabled one deletes it. A non-EQKpiBase value is only logged, and SQL errors are wrapped as
	 * code 7000.
	 */
	public void storeKpi(EQKpiInterface kpi) throws EQTechnicalException {
		if (kpi == null || !(kpi instanceof  EQKpiBase)) {
            EQLog.i(TAG, "KPI is null !!");
        } else {
            EQKpiBase tmpKpi = (EQKpiBase) kpi;
            boolean isForDB = isEnabled(tmpKpi.getMode(), tmpKpi.getService());

            EQLog.d(TAG, "saveKpiResultToDataBase (" + kpi + ", " + isForDB + ")");
            if (isForDB) {
                try {
                    // Updating
                    updateKpi(kpi);
                } catch (SQLException e) {
                    throw new EQTechnicalException(7000, e);
                }
            } else {
                try {
                    removeKpi(kpi);
                } catch (SQLException e) {
                    throw new EQTechnicalException(7000, e);
                }
            }
        }
	}

	@Override
	public void clearResults(EQServiceMode pMode, EQService pService) {
		EQLog.i("V3D-EQ-DB", "clearsResult("+pMode+","+pService+")");
		try {
			// The DAO key is the KPI class EQServiceFactory gives for the service.
			Dao dao = CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().getDao(EQServiceFactory.getService(pService).getServiceObject());

			if (dao != null) {
				List<EQKpiInterface> values = dao.queryBuilder()
                        .where()
                        .eq("kpibase_service_mode", pMode)
                        .query();
                // Adds up each delete's affected-row count, for the log only.
                int count = 0;
                for(EQKpiInterface kpi:values){
                    count += CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().delete(kpi);
                }
				EQLog.v("V3D-EQ-DB", "" + count);

			}
		} catch (SQLException e) {
			EQLog.w("V3D-EQ-DB", e.toString());
		}
	}

    @Override
	public int getMaxStorageTime() {
		// Returns -1 when never set, which the limit checks treat as "no limit".
		int wReturningValue = preferences.getInt("com.v3d.eqcore.PREF_SDK_RESULTS_MAX_STORAGE_TIME", -1);
		EQLog.i("V3D-EQ-MANAGER", "Service maxStorageTime "+wReturningValue);
		return wReturningValue;
	}

    @Override
	public int getMinStoragePercentage() {
		int wReturningValue = preferences.getInt("com.v3d.eqcore.PREF_SDK_RESULTS_MIN_STORAGE_PERCENT", -1);
		EQLog.i("V3D-EQ-MANAGER", "Service minStoragePercentage "+wReturningValue);
		return wReturningValue;
	}

    @Override
	public int getMinStorageSize() {
		int wReturningValue = preferences.getInt("com.v3d.eqcore.PREF_SDK_RESULTS_MIN_STORAGE", -1);
		EQLog.i("V3D-EQ-MANAGER", "Service minStorage "+wReturningValue);
		return wReturningValue;
	}

	// Removes results older than the configured number of days
	public void startInternal() {
		EQLog.v("V3D-EQ-MANAGER", "checkMaxTimeLimit()");

		EQLog.i("V3D-EQ-MANAGER", "[PARAMS] Max Time Limit:" + getMaxStorageTime() + " Day(s)");

		// max time limit
		long wNb = getMaxStorageTime();
		// wNb is a long, so this multiplies in long arithmetic; 30 days is 2,592,000,000 ms, which
		// would overflow an int.
		long wMaxTimeToLive = wNb * 24 * 3600 * 1000;
		long wNbMaxDays = System.currentTimeMillis() - wMaxTimeToLive;
		Date wThirtyDaysAgo = new Date(wNbMaxDays);
		// These Date setters work in the default time zone.
		wThirtyDaysAgo.setHours(0);
		wThirtyDaysAgo.setMinutes(0);
		wThirtyDaysAgo.setSeconds(0);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault());
		EQLog.d("V3D-EQ-MANAGER", "30 jours avant:" + sdf.format(wThirtyDaysAgo));

		// An unset -1 skips both the purge and the broadcast. A value of 0 sets the cutoff to
		// today's midnight, clearing everything up to that instant.
		if (getMaxStorageTime() >= 0) {
			clearResults(wThirtyDaysAgo);
			serverBridge.sendBroadcast(getContext(), "com.v3d.equalone.ACTION_MAX_STORAGE_REACHED",
					new BundleBuilder().putString("com.v3d.eqcore.equalone.EXTRA_EVENT", "TIME").getBundle());
		}
	}

	@Override
	public boolean isEnabled(EQServiceMode mode, EQService service) {
		boolean wReturningValue = preferences.getBoolean(preferenceKey(mode, service), false);
		EQLog.i("V3D-EQ-MANAGER", "Result "+mode+" - "+service+" = "+wReturningValue);
		return wReturningValue;
	}

    @Override
	public boolean isEventEnable(int pEventType) {
		boolean wReturningValue = false;
		switch (pEventType) {
		case 10:{
			try {
				wReturningValue = eventDispatcher.getProvider(new EQBatteryKpiPart()).isEnabledByConfig();
			} catch (EQFunctionalException e) {
			}
			break;
		}
		case 30:{
			try {
			    wReturningValue = eventDispatcher.getProvider(new EQApplicationStatisticsKpiPart()).isEnabledByConfig();
			} catch (EQFunctionalException e) {
			}
			break;
		}
		case 4:{
			try {
				wReturningValue = eventDispatcher.getProvider(new EQRadioKpiPart()).isEnabledByConfig();
			} catch (EQFunctionalException e) {
			}
			break;
		}
		default:
			wReturningValue = false;
		}
		return wReturningValue;
	}

	/**
	 * Sends a bare action without extras when reported free space is zero or less.
	 */
	public void enforceNoStorageLeft() {
		EQLog.v("V3D-EQ-MANAGER", "checkNostorageLeft()");

		if (DeviceUtils.getInternalFreeSpace() <= 0) {
			// Limit reached -> Notify
			serverBridge.sendAction(getContext(), "com.v3d.equalone.ACTION_NO_STORAGE_LEFT");
		}
	}

    @Override
    public String getName() {
        return "RESULT-MANAGER";
    }

	/**
	 * Collects rows with kpibase_sent false for each service that has a KPI class. A service whose
	 * query fails is logged and skipped, and the others are still returned.
	 */
	public List<EQKpiInterface> getUnsentKpis() {
		List<EQKpiInterface> wReturningValue = new ArrayList<EQKpiInterface>();
		for (EQService service : EQService.values()) {
			Class classKpi = EQServiceFactory.getService(service).getServiceObject();
			if(classKpi != null){
                try {
                    Dao dao = CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().getDao(classKpi);
                    if (dao != null) {
						wReturningValue.addAll(dao.queryBuilder().where().eq("kpibase_sent", false).query());
					}
                } catch (SQLException e) {
                    EQLog.w(TAG, e.toString());
                }
            }
		}
		return wReturningValue;
	}

    @Override
	public void setEnabled(EQServiceMode mode, EQService... services) {
		// A null or empty argument enables every service for the mode.
		if (services == null || services.length == 0) {
			// all in param
			services = EQService.values();
		}
		EQLog.i("V3D-EQ-MANAGER", "Enable result for "+mode+" - "+Arrays.toString(services));
		for (EQService service : services) {
			// Writes true for each service; nothing here ever sets a flag back to false.
			preferences.edit().putBoolean(preferenceKey(mode, service), true).apply();
		}
	}

    @Override
	public void setMaxStorageTime(int pMaxStorageTime) {
		// The log text says "min storage size" in all three setters even though each writes a
		// different key.
		EQLog.i("V3D-EQ-MANAGER", "Service set min storage size "+pMaxStorageTime);
		preferences.edit().putInt("com.v3d.eqcore.PREF_SDK_RESULTS_MAX_STORAGE_TIME", pMaxStorageTime).apply();
	}

    @Override
	public void setMinStoragePercentage(int pMinStoragePercent) {
		EQLog.i("V3D-EQ-MANAGER", "Service set min storage size "+pMinStoragePercent);
		preferences.edit().putInt("com.v3d.eqcore.PREF_SDK_RESULTS_MIN_STORAGE_PERCENT", pMinStoragePercent).apply();
	}

    @Override
	public void setMinStorageSize(int pMinStorageSize) {
		EQLog.i("V3D-EQ-MANAGER", "Service set min storage size "+pMinStorageSize);
		preferences.edit().putInt("com.v3d.eqcore.PREF_SDK_RESULTS_MIN_STORAGE", pMinStorageSize).apply();
	}

	/**
	 * An id of 0 or less means the KPI was never stored, so it is created; otherwise the existing
	 * row is updated. SQL errors are swallowed and reported as false.
	 */
	public boolean saveOrUpdateKpi(EQKpiInterface kpi) {
		int idKpi = kpi.getId();
		try {
			if (idKpi <= 0) {
				createKpi(kpi);
			} else {
				updateKpi(kpi);
			}
            return true;
		} catch (SQLException e) {
		}
        return false;
	}

	@Override
	public void clearResults(EQServiceMode pMode, EQService pService, @NonNull Date since) {
		EQLog.i("V3D-EQ-DB", "clearsResult("+pMode+","+pService+","+since+")");
		try {
			Dao dao = CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().getDao(EQServiceFactory.getService(pService).getServiceObject());

			if (dao != null) {
				List<EQKpiInterface> values = dao.queryBuilder()
                        .where().eq("kpibase_service_mode", pMode)
                        .and().le("kpibase_session_id", since.getTime())
                        .query();
                int count = 0;
                for(EQKpiInterface kpi:values){
                    count += CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().delete(kpi);
                }
				EQLog.v("V3D-EQ-DB", "" + count);

			}
		} catch (SQLException e) {
			EQLog.w("V3D-EQ-DB", e.toString());
		}
	}

	private String preferenceKey(EQServiceMode mode, EQService service) {
		return mode + "-" + service;
	}

    /**
     * There is nothing to start or stop; the work runs on demand from save and the public methods.
     */
    @Override
    protected void start() {}

    @Override
    protected void stop(EQKpiEvents eventDispatcher) {}

    /**
     * Feeds the same data to six cube tables in a fixed order. If NotInitializedException is
     * thrown, it is logged and the remaining tables in the sequence are not updated.
     */
    private void notifyCubes(@NonNull EQData data){
		EQLog.v("V3D-EQ-MANAGER", "notifyUserInterfaceCubes("+data.getClass()+")");

		CubeProvider cubeProvider;
		try {
            cubeProvider = CubeDatabaseManager.getInstance().getCubeDatabase();
			cubeProvider.getTable(VoiceCubeTable.class).addVoiceEvent(data);
            cubeProvider.getTable(CoverageTable.class).recordTbmData(data);
            cubeProvider.getTable(TechnoTable.class).insertData(data);
            cubeProvider.getTable(CellularNetworkCube.class).insert(data);
            cubeProvider.getTable(DataPerformanceTable.class).insertPerformanceData(data);
            cubeProvider.getTable(DeviceBatteryCube.class).insertTbmBatteryData(data);

		} catch (NotInitializedException e) {
			EQLog.w("V3D-EQ-MANAGER", e.getMessage());
		}
    }

    @Override
    public void clearResults(Date pMaxDate) {
        EQLog.i(TAG, "clears Results by date");
        for (EQService service : EQService.values()) {
            Class classKpi = EQServiceFactory.getService(service).getServiceObject();
            if (classKpi == null) {
                continue;
            }
            EQLog.i(TAG, classKpi.toString());
            try {
                Dao dao = CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().getDao(classKpi);
                if (dao != null) {
                    Iterator<EQKpiInterface> iterator = dao.queryBuilder()
                            .where().le("kpibase_session_id", pMaxDate.getTime())
                            .query().iterator();

                    int count = 0;
                    while (iterator.hasNext()) {
                        EQKpiInterface kpi = iterator.next();
                        count += CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().delete(kpi);
                    }
                    EQLog.v(TAG, "" + count);
                }
            } catch (SQLException e) {
                EQLog.w(TAG, e.toString());
            }
        }
    }

    @Override
    public void clearResults() {
        CubeDatabaseManager.getInstance().getDataStore().getKpiDatabase().clearTables();
    }
}
