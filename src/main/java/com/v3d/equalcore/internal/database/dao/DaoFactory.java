package com.v3d.equalcore.internal.database.dao;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.manager.BaseManager;
import com.v3d.equalcore.internal.provider.EQKpiEvents;
import com.v3d.equalcore.internal.scenario.criteria.DefaultInactiveCriteria;
import com.v3d.equalcore.internal.storage.CubeDatabaseManager;
import com.v3d.equalcore.internal.marker.Marker;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Gives access to the OrmLite DAOs of technical records.
 */
public class DaoFactory extends BaseManager<DefaultInactiveCriteria> implements DaoFactoryManager{

	/** Log Tag */
	private static final String TAG = "V3D-EQ-DB";

	/**
	 * Constructing {@link com.v3d.equalcore.internal.database.dao.DaoFactory}
	 *
	 * @param context The Application Context
	 */
	public DaoFactory(@NonNull Context context, @NonNull DefaultInactiveCriteria defaultInactiveCriteria){
        super(context, defaultInactiveCriteria);

		EQLog.i(TAG, "Init DaoFactory");
	}
	
	/**
	 * Retrieve a Dao depending on Kpi Type
	 * 
	 * @param kpiType The Kpi Type
	 * @return the right Dao
	 * @throws SQLException if dao is no found
	 */
	private Dao<?, ?> getTechnicalDao(Class<?> kpiType) throws SQLException {
		EQLog.w(TAG, "getTechnicalDao for kpiType : "+kpiType);
        // Lookup is keyed on the class passed in. Callers pass kpi.getClass(), so the record's
        // runtime type selects the DAO.
        return CubeDatabaseManager.getInstance().getDataStore().getTechnicalsDatabase().getDao(kpiType);
	}
	
	/**
	 * Method to delete a Technical KPI from database
	 * 
	 * @param kpi The corresponding parameter instance
	 * @return true if success
	 * @throws SQLException 
	 */
	public boolean deleteFromDataBase(Marker kpi) throws SQLException {
		EQLog.i(TAG, "deleteTechnicalFromDataBase: " + kpi);
		// Lookup failures throw SQLException here, before the try block, so they are not logged by
		// the catch below.
		Dao<?, ?> dao = getTechnicalDao(kpi.getClass());
		try {
			// The raw Dao cast is needed because a Dao<?, ?> cannot accept a Marker argument. The
			// deleted row count is only logged, so true means no exception, even when 0 rows
			// matched.
			EQLog.v(TAG, ""+((Dao) dao).delete(kpi));
			return true;
		} catch (SQLException e) {
			EQLog.w(TAG, e.toString());
			// Failures are logged, then rethrown, so callers still see them.
			throw e;
		}
	}
	
	/**
	 * Method to load Technical KPI of DB
	 * 
	 * @param kpiClass
	 * @return kpi List
	 * @throws SQLException
	 */
	public ArrayList<Marker> getFromDataBase(Class<? extends Marker> kpiClass) throws SQLException {
		EQLog.i(TAG, "getTechnicalFromDataBase : " + kpiClass);
		Dao<?, ?> dao = getTechnicalDao(kpiClass);
		try {
			// The unchecked cast requires the DAO to return an ArrayList; any other List type
			// throws ClassCastException.
			return (ArrayList<Marker>) dao.queryForAll();
		} catch (SQLException e) {
			EQLog.w(TAG, "Failed to get Technical persisted List for type : " + kpiClass.getClass() + " for reason : " + e);
			throw e;
		}
	}
	
	/**
	 * Method to load a single Generic KPI of DB depending on its survey info ID
	 * 
	 * @param kpiClass 
	 * @param idkpi
	 * @return single kpi
	 * @throws SQLException
	 */
	public Marker getTechnicalForId(Class<? extends Marker> kpiClass, Integer idkpi) throws SQLException {
		EQLog.i(TAG, "getSingleTechnicalForId : " + idkpi);
		Dao<?, ?> dao = getTechnicalDao(kpiClass);
		try {
			// Matches on the survey_info_id column, not the primary key. Yields null when nothing
			// matches and the first row when several do.
			return (Marker) dao.queryBuilder().where().eq("survey_info_id", idkpi).queryForFirst();
		} catch (SQLException e) {
			EQLog.w(TAG, "Failed to get Technical persisted Kpi for type : " + kpiClass.getClass() + " for" +
                    "reason : " + e
            );
			throw e;
		}
	}
	
	/**
	 * Method to store a generic KPI into DB.
	 * 
	 * @param kpi
	 * @throws SQLException
	 */
	public void saveToDataBase(Marker kpi) throws SQLException {
		EQLog.i(TAG, "saveSingleTechnicalToDataBase : " + kpi.toString());
		Dao<?, ?> dao = getTechnicalDao(kpi.getClass());
		// OrmLite createOrUpdate inserts when the id is unset or absent and updates otherwise.
		try {
			((Dao) dao).createOrUpdate(kpi);
		} catch (SQLException e) {
			EQLog.w(TAG, e.toString());
			throw e;
		}
	}

    @Override
    public String getName() {
        return "DAO";
    }

    /**
     * Lifecycle hooks do nothing; every call goes through the shared CubeDatabaseManager.
     */
    @Override
    protected void start() {}

    @Override
    protected void stop(EQKpiEvents eventDispatcher) {}
}
