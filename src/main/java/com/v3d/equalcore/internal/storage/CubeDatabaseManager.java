package com.v3d.equalcore.internal.storage;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.alerting.cube.volume.VolumeAlertingCube;
import com.v3d.equalcore.internal.alerting.engine.database.AlertingDatabase;
import com.v3d.equalcore.internal.cube.CubeProvider;
import com.v3d.equalcore.internal.database.cubes.ui.cellularnetwork.CellularNetworkCube;
import com.v3d.equalcore.internal.alerting.cube.AlertingCubeDatabase;
import com.v3d.equalcore.internal.alerting.battery.BatteryAlert;
import com.v3d.equalcore.internal.alerting.voice.VoiceAlert;
import com.v3d.equalcore.internal.handsfreedetection.cube.HandsFreeCubeStore;
import com.v3d.equalcore.internal.handsfreedetection.cube.storage.HandsFreeCubeUserInterface;
import com.v3d.equalcore.internal.provider.impl.applications.volume.SimSubscriptionResolver;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.ApplicationVolumeCube;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.storage.PscCountTable;
import com.v3d.equalcore.internal.services.application.statistics.cube.ApplicationStatisticsCube;
import com.v3d.equalcore.internal.services.application.statistics.cube.ApplicationStatisticsCubeUserInterface;
import com.v3d.equalcore.internal.services.usermetrics.cubes.bearer.BestCustomerBearerMetricCube;
import com.v3d.equalcore.internal.storage.cube.CubeDatabase;
import com.v3d.equalcore.internal.storage.cube.SdkCubeDatabase;
import com.v3d.equalcore.internal.cube.ui.battery.DeviceBatteryCube;
import com.v3d.equalcore.internal.coverage.CoverageTable;
import com.v3d.equalcore.internal.cube2.DataPerformanceTable;
import com.v3d.equalcore.internal.cube.technology.TechnoTable;
import com.v3d.equalcore.internal.cube.voice.VoiceCubeTable;
import com.v3d.equalcore.internal.database.DatabaseManager;
import com.v3d.equalcore.internal.timebasedmonitoring.dat.aggregation.DatKpiStore;
import com.v3d.equalcore.internal.timebasedmonitoring.rat.aggregation.RatTbmTable;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * CubeDatabaseManager singleton class used to manage cube databases
 */
public final class CubeDatabaseManager extends ContextWrapper
{

	/**  Single instance */
	private static @Nullable CubeDatabaseManager instance		= null;
	/** Object used to synchronize variables */
	private static final @NonNull Object lock 					= new Object();
	/** Used to store Data tables */
	private final @NonNull DatabaseManager dataStore;
	/** Alerting engine database */
	private final @NonNull AlertingDatabase alertingEngine;
	/** Used to compute application volumes **/
	private final @NonNull SimSubscriptionResolver applicationVolume;
	/** Used to aggregate SDK information */
	private final @NonNull SdkCubeDatabase sdkCubeDatabase;
	/**Used to aggregate APP information*/
	private final @NonNull CubeDatabase cubeDatabase;
	/**Used to store cube events data */
	private final @NonNull AlertingCubeDatabase eventStore;


	/**
	 * Instantiate the table content manager, should only be used in the {@link #initialize(Context)}.
	 *
	 * @param context Context
	 */
	private CubeDatabaseManager(@NonNull Context context)
	{
		// Because this class is a ContextWrapper, the singleton is itself a Context wrapping the
		// context first given to initialize.
		super(context);

		//Initialize table store
		dataStore = new DatabaseManager(context);
		// The config database is opened for writing here, so its creation or upgrade runs during
		// construction, inside the lock held by initialize.
		dataStore.getConfigDatabase().getWritableDb();

		//Initialize materializer db
		alertingEngine = new AlertingDatabase(context);

		//Used to resolve sim subscription id to sim identifier
		applicationVolume = new SimSubscriptionResolver(context);

		//Initialize Sdk cube database
		sdkCubeDatabase = new SdkCubeDatabase(context);
		// When the SDK database is ready, every table is registered before open() is called, so
		// all of them are known when the provider opens.
		sdkCubeDatabase.addListener(new CubeProvider.CubeListener(){
			@Override
			public void onDatabaseReady(SQLiteDatabase database) {
				// RatTbm in between 2 networks
				sdkCubeDatabase.registerTable(new RatTbmTable(database));
				sdkCubeDatabase.registerTable(new DatKpiStore(database));
				//Application volume cube
				sdkCubeDatabase.registerTable(new ApplicationVolumeCube(database));
				//Application statistics
				sdkCubeDatabase.registerTable(new ApplicationStatisticsCube(database));
				//Hands free info
				sdkCubeDatabase.registerTable(new HandsFreeCubeStore(database));
				//Bearer metrics
				sdkCubeDatabase.registerTable(new BestCustomerBearerMetricCube(database));
				//Psc Count
				sdkCubeDatabase.registerTable(new PscCountTable(database));

				sdkCubeDatabase.open();
			}

			@Override
			public void onCubesReady() {
				//Nothing to do
			}
		});

		//Initialize Cube database
		cubeDatabase = new CubeDatabase(context);
		// Same order as the SDK database: register all application tables first, then open.
		cubeDatabase.addListener(new CubeProvider.CubeListener() {
			@Override
			public void onDatabaseReady(SQLiteDatabase database) {
				//Install application statistics table
				cubeDatabase.registerTable(new ApplicationStatisticsCubeUserInterface(database));
				//Install hands free table
				cubeDatabase.registerTable(new HandsFreeCubeUserInterface(database));
				//Voice statistics cube
				cubeDatabase.registerTable(new VoiceCubeTable(database));
				//Coverage statistics cube
				cubeDatabase.registerTable(new CoverageTable(database));
				//Techno statistics cube
				cubeDatabase.registerTable(new TechnoTable(database));
				//Cellular Network Cube
				cubeDatabase.registerTable(new CellularNetworkCube(database));
				//Data Cube
				cubeDatabase.registerTable(new DataPerformanceTable(database));
				//Device Battery Cube
				cubeDatabase.registerTable(new DeviceBatteryCube(database));

				//Open database
				cubeDatabase.open();
			}

			@Override
			public void onCubesReady() {
				//Nothing to do
			}
		});

		//Create event stores
		eventStore = new AlertingCubeDatabase(context);
		// VoiceAlert and VolumeAlertingCube both use the applicationVolume resolver, which is
		// assigned earlier in this constructor.
		eventStore.addListener(new CubeProvider.CubeListener(){
			@Override
			public void onDatabaseReady(SQLiteDatabase database) {
				// This uses the constructor's context argument, not this wrapper.
				eventStore.registerTable(new BatteryAlert(context, database));
				//Register voice alert
				eventStore.registerTable(new VoiceAlert(database, applicationVolume));
				//Register the volume alert
				eventStore.registerTable(new VolumeAlertingCube(database, applicationVolume));

				//Open databases
				eventStore.open();
			}

			@Override
			public void onCubesReady() {
				//Nothing to do
			}
		});
	}

	/**
	 * @return Initialized Database Manager or <code>null</code> if it wasn't initialized yet
	 */
	public static CubeDatabaseManager getInstance()
	{
		// Reading under the same lock as initialize means callers see either null or the fully
		// built instance.
		synchronized (lock)
		{
			return instance;
		}
	}

	/**
	 * @return Get the built-in {@link CubeDatabase}
	 */
	public @NonNull CubeDatabase getCubeDatabase()
	{
		return cubeDatabase;
	}

	/**
	 * Initialize the table content manager
	 *
	 * @param context Context
	 */
	public static void initialize(@NonNull Context context)
	{
		synchronized (lock)
		{
			// Only the first call builds the instance; later calls are ignored along with their
			// context.
			if (instance == null)
			{
				// All database objects are built while the lock is held, so concurrent initialize
				// calls create only one set.
				instance = new CubeDatabaseManager(context);
			}
		}
	}


	/**
	 * @return Alerting engine
	 */
	public @NonNull AlertingDatabase getAlertingEngine()
	{
		return alertingEngine;
	}

	/**
	 * @return SDK Cube database
	 */
	public @NonNull SdkCubeDatabase getSdkCubeDatabase()
	{
		return sdkCubeDatabase;
	}

	/**
	 * @return Data store for all SDK tables
	 */
	public @NonNull DatabaseManager getDataStore()
	{
		return dataStore;
	}

	/**
	 * @return Event store
	 */
	public @NonNull AlertingCubeDatabase getEventStore()
	{
		return eventStore;
	}
}
