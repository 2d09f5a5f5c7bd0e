package com.v3d.equalcore.internal.storage.encryption;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.getkeepsafe.relinker.ReLinker;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.SecretKeys;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Base for helpers whose databases are opened with the shared key from getPassword.
 */
public abstract class EncryptedDatabaseHelper extends SQLiteOpenHelper
{
	public EncryptedDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Encrypt content of the database with given filename (<em>absolute path</em> are not handled here)
	 *
	 * @param context Context
	 * @param databaseName Name of the database
	 * @return <code>true</code> if everything went fine or <code>false</code> in case of error
	 */
	private static boolean encryptDatabase(@NonNull Context context, @NonNull String databaseName)
	{
		EQLog.d("V3D-EQ-DB", "Encrypting " + databaseName);

		//Get source db
		File sourceDb = context.getDatabasePath(databaseName);
		// A missing file is reported as false and nothing is created.
		if (!sourceDb.exists())
		{
			EQLog.d("V3D-EQ-DB", sourceDb + " doesn't exist");
			return false;
		}

		//Try unencrypted
		SQLiteDatabase sourceDB = openDatabase(sourceDb, "");
		// The first attempt uses an empty key; the shared key is tried only if that fails.
		if (sourceDB == null)
		{
			sourceDB = openDatabase(sourceDb, getPassword());
			// The file already opens with the shared key, so there is nothing to convert and this
			// counts as success.
			if (sourceDB != null)
			{
				EQLog.d("V3D-EQ-DB", "Database seems to be already encrypted, delete tmp database");
				sourceDB.close();
				return true;
			}
			else
			{
				EQLog.d("V3D-EQ-DB", "Failed to open db with and without password, delete the temp database and the source database (should be corrupt)");
				// Neither key opens the file, so it is deleted and false is returned.
				sourceDb.delete();
				return false;
			}
		}

		//Create a local temp database file
		File tmpDb;
		try
		{
			tmpDb = createTempFile(context);
		}
		catch (IOException e)
		{
			// If no temp file can be made in either directory, the export targets the source path
			// itself.
			tmpDb = sourceDb;
			EQLog.d("V3D-EQ-DB", "Set the tmpDb to source for the next check");

		}

		//Encrypt database
		try
		{
			// Export errors are only logged; the reopen check below decides whether the copy is
			// usable.
			exportToEncrypted(sourceDB, tmpDb, getPassword());
		}
		catch (Exception e)
		{
			EQLog.e("V3D-EQ-DB", "Failed to encrypt the database (" + e + ")");
		}
		// The source is closed before any file is deleted or replaced.
		sourceDB.close();

		//Make sure the encrypted database is valid
		SQLiteDatabase tmpDB = openDatabase(tmpDb, getPassword());
		// Both files are removed, so the source data is gone when false is returned here.
		if (tmpDB == null)
		{
			EQLog.d("V3D-EQ-DB", "Failed to encrypt the database, delete the source and temp");

			//Delete tmp
			tmpDb.delete();
			//Delete source
			sourceDb.delete();
			return false;
		}
		tmpDB.close();

		//Restore databases
		try
		{
			// A failed replace is only logged; the final open check decides the result.
			replaceFile(tmpDb, sourceDb);
		}
		catch (IOException e)
		{
			EQLog.e("V3D-EQ-DB", "Failed to restore DB (" + e + ")");
		}

		//Make sure final is valid
		SQLiteDatabase finalDB = openDatabase(sourceDb, getPassword());
		// The file at the original path must open with the shared key, otherwise it is deleted.
		if (finalDB == null)
		{
			EQLog.d("V3D-EQ-DB", "Final db is not valid, delete it");
			sourceDb.delete();
			return false;
		}

		//Delete the tmp
		tmpDb.delete();
		finalDB.close();
		EQLog.d("V3D-EQ-DB", databaseName + " encrypted");
		return true;
	}

	/**
	 * The native library is loaded before any sqlcipher call; each file is handled on its own and
	 * the results are ignored.
	 */
	public static void encryptSdkDatabases(@NonNull Context context)
	{
		//Load library
		ReLinker.loadLibrary(context, "sqlcipher");

		//Encrypt database
		encryptDatabase(context, "SDKCubeDatabase.db");
		encryptDatabase(context, "messages.db");
		encryptDatabase(context, "kpis.db");
		encryptDatabase(context, "technicals.db");
		encryptDatabase(context, "duplicate_isho.db");
		encryptDatabase(context, "task_manager.db");
	}

	/**
	 * Encrypt the cube database
	 *
	 * @param context Context
	 */
	public static void encryptCubeDatabase(@NonNull Context context)
	{
		//Load library
		ReLinker.loadLibrary(context, "sqlcipher");

		//Encrypt database
		encryptDatabase(context, "CubeDatabase.db");
	}

	/**
	 * @return Database get access code
	 */
	public static String getPassword()
	{
		// The key bytes are read as UTF-8; with no key set, an empty string is returned.
		return SecretKeys.databaseKey != null ? new String(SecretKeys.databaseKey, Charset.forName("UTF-8")) : "";
	}

	/**
	 * Create temporary database, in cache dir or else in files dir
	 * @param context Context
	 * @return Tmp file to use
	 * @throws IOException If the file can't be created in the files dir
	 */
	private @NonNull static File createTempFile(@NonNull Context context) throws IOException
	{
		try
		{
			return File.createTempFile("equalone-db", ".tmp", context.getCacheDir());
		}
		catch (IOException e)
		{
			//Fallback on files dir
			return File.createTempFile("equalone-db", ".tmp", context.getFilesDir());
		}
	}

	/**
	 * Open the database
	 * @param database Database file
	 * @param password Common password
	 * @return Opened database or null in any other case
	 */
	private static @Nullable SQLiteDatabase openDatabase(@NonNull File database, @NonNull String password)
	{
		try
		{
			// Flags 0 opens read-write without creating the file; any exception, including a wrong
			// key, becomes null.
			return SQLiteDatabase.openDatabase(database.getAbsolutePath(), password, null, 0);
		}
		catch (Exception e)
		{
			//Nothing to do
			return null;
		}
	}

	/**
	 * Export the database to target file
	 * @param opened Opened database
	 * @param target Target file
	 * @param password Password
	 */
	private static void exportToEncrypted(@NonNull SQLiteDatabase opened, @NonNull File target, @NonNull String password)
	{
		SQLiteDatabase encryptedDatabase = null;
		try
		{
			EQLog.i("V3D-EQ-DB", "Encrypt database: " + opened.getPath() + " to " + target.getAbsolutePath());

			// The version is read first and written onto the encrypted copy, so the open helper
			// sees the same schema version and does not rerun onCreate or onUpgrade.
			int version = opened.getVersion();
			//Encrypt database
			opened.rawExecSQL("ATTACH DATABASE '" + target.getAbsolutePath() + "' AS encrypted KEY '" + password + "';");
			opened.rawExecSQL("SELECT sqlcipher_export('encrypted');");
			// Detaching before the target is reopened by its own path.
			opened.rawExecSQL("DETACH DATABASE encrypted;");

			//Retrieve database
			encryptedDatabase = SQLiteDatabase.openDatabase(target.getAbsolutePath(), password, null, 0);
			//Set the version to the same as the exported database
			encryptedDatabase.setVersion(version);

		}
		finally
		{
			//Close encrypted database
			if (encryptedDatabase != null)
			{
				encryptedDatabase.close();
			}
		}
	}

	/**
	 * Replace the current db file
	 * @param source Source file
	 * @param target Target file
	 * @throws IOException In case of error
	 */
	private static void replaceFile(@NonNull File source, @NonNull File target) throws IOException
	{

		//Target exists ?
		if (target.exists())
		{
			// After this delete, if the rename below fails, only the temp file holds the data.
			if (!target.delete()) {
				throw new IOException("Failed to delete current DB");
			}
		}

		if (!source.renameTo(target)) {
			throw new IOException("Failed to rename crypted DB");
		}
	}

	public  SQLiteDatabase getWritableDb()
	{
		EQLog.d("V3D-EQ-DB", "getWritableDatabase");
		// Opens with the shared key, so an existing file must already use that key.
		return getWritableDatabase(getPassword());
	}

	public SQLiteDatabase getReadableDb()
	{
		EQLog.d("V3D-EQ-DB", "getReadableDatabase");
		return getReadableDatabase(getPassword());
	}
}
