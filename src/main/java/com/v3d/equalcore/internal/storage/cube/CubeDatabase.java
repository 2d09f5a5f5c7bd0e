/*
 * Cube provider over the encrypted file CubeDatabase.db, which starts opening asynchronously from
 * its constructor.
 */
package com.v3d.equalcore.internal.storage.cube;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.cube.CubeProvider;
import com.v3d.equalcore.internal.storage.encryption.EncryptedDatabaseHelper;

/**
 * Cube holding APP information.
 */
public class CubeDatabase extends CubeProvider
{
	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	public CubeDatabase(@NonNull Context context)
	{
		// The name must stay CubeDatabase.db, because EncryptedDatabaseHelper.encryptCubeDatabase
		// encrypts that file with the same getPassword() key.
		super("CubeDatabase.db", 15, context, EncryptedDatabaseHelper.getPassword());
		openAsync(context);
	}
}
