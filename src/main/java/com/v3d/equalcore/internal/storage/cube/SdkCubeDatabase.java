/*
 * Cube provider over the encrypted file SDKCubeDatabase.db, which starts opening asynchronously
 * from its constructor.
 */
package com.v3d.equalcore.internal.storage.cube;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.cube.CubeProvider;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;

/**
 * Cube holding SDK information
 */
public class SdkCubeDatabase extends CubeProvider
{

	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	public SdkCubeDatabase(@NonNull Context context)
	{
		// The name must stay SDKCubeDatabase.db, because
		// EncryptedDatabaseHelper.encryptSdkDatabases encrypts that file under this name.
		super("SDKCubeDatabase.db", 410, context, EncryptedDatabaseHelper.getPassword());
		openAsync(context);
	}
}
