package com.misarel.mx.android;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.exceptions.KeyNotFoundException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.io.Serializable;

/**
 * Typed presence checks and getters for Bundle entries. The nullable getters return null for an
 * absent key or a wrong type; the explicit getters throw KeyNotFoundException instead.
 */
@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public final class BundleOps {
	
	/**********************************************************************************************
	 * Ctor
	 **********************************************************************************************/
	
	private BundleOps() {}
	
	/**********************************************************************************************
	 * Boolean ops
	 **********************************************************************************************/
	
	/**
	 * Checks for presence of a boolean entry
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Whether the bundle contains an entry
	 */
	public static boolean containsBool(Bundle bundle, String key) {
		
		if(!bundle.containsKey(key)) { return false; }
		
		// getBoolean returns the default both for a missing key and for a value of another type.
		// Reading with two opposite defaults gives equal results only when a real boolean is
		// stored.
		final boolean defaultVal = true;
		return bundle.getBoolean(key, !defaultVal) == bundle.getBoolean(key, defaultVal);
	}
	
	/**
	 * Attempts to obtain the value of a nullable entry in a bundle. If the entry is not present,
	 * the value returned is null.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value. Null if the entry provided in the key is not present in the bundle.
	 */
	@Nullable
	public static Boolean getNullableBoolFrom(Bundle bundle, String key) {
		
		// containsBool has already confirmed the type, so getBoolean returns the stored value
		// rather than the false default.
		return containsBool(bundle, key) ? bundle.getBoolean(key) : null;
	}
	
	/**
	 * Attempts to obtain the value of a boolean entry in a bundle. An exception is raised if the
	 * desired entry is not present.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value
	 */
	public static boolean getExplicitBoolFrom(Bundle bundle, String key) {
		
		if(!containsBool(bundle, key)) { throw new KeyNotFoundException(key); }
		return bundle.getBoolean(key);
	}
	
	/**********************************************************************************************
	 * Integer ops
	 **********************************************************************************************/
	
	/**
	 * Checks for presence of an integer entry
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Whether the bundle contains an entry
	 */
	public static boolean containsInt(Bundle bundle, String key) {
		
		if(!bundle.containsKey(key)) { return false; }
		
		// Same technique as containsBool: a stored non-int yields 0 and 1, which differ.
		return bundle.getInt(key, 0) == bundle.getInt(key, 1);
	}
	
	/**
	 * Attempts to obtain the value of a nullable entry in a bundle. If the entry is not present,
	 * the value returned is null.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value. Null if the entry provided in the key is not present in the bundle.
	 */
	@Nullable
	public static Integer getNullableIntFrom(Bundle bundle, String key) {
		
		return containsInt(bundle, key) ? bundle.getInt(key) : null;
	}
	
	/**
	 * Attempts to obtain the value of an integer entry in a bundle. An exception is raised
	 * if the desired entry is not present.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value
	 */
	public static int getExplicitIntFrom(Bundle bundle, String key) {
		
		if(!containsInt(bundle, key)) { throw new KeyNotFoundException(key); }
		return bundle.getInt(key);
	}
	
	/**********************************************************************************************
	 * Long ops
	 **********************************************************************************************/
	
	/**
	 * Checks for presence of a long integer entry
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Whether the bundle contains an entry
	 */
	public static boolean containsLong(Bundle bundle, String key) {
		
		if(!bundle.containsKey(key)) { return false; }
		
		// Same two-default check as for ints. A stored int, being a different boxed type, does not
		// count as a long.
		return bundle.getLong(key, 0L) == bundle.getLong(key, 1L);
	}
	
	/**
	 * Attempts to obtain the value of a nullable entry in a bundle. If the entry is not present,
	 * the value returned is null.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value. Null if the entry provided in the key is not present in the bundle.
	 */
	@Nullable
	public static Long getNullableLongFrom(Bundle bundle, String key) {
		
		return containsLong(bundle, key) ? bundle.getLong(key) : null;
	}
	
	/**
	 * Attempts to obtain the value of a long integer entry in a bundle. An exception is raised
	 * if the desired entry is not present.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value
	 */
	public static long getExplicitLongFrom(Bundle bundle, String key) {
		
		if(!containsLong(bundle, key)) { throw new KeyNotFoundException(key); }
		return bundle.getLong(key);
	}
	
	/**********************************************************************************************
	 * String ops
	 **********************************************************************************************/
	
	/**
	 * Checks for presence of a string entry
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Whether the bundle contains an entry
	 */
	public static boolean containsString(Bundle bundle, String key) {
		
		if(!bundle.containsKey(key)) { return false; }
		// getString with a default returns that default for a null value as well, so an entry
		// stored as null counts as absent.
		if(!ObjectOps.genericEquals(bundle.getString(key, "A"), bundle.getString(key, "B")))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Attempts to obtain the value of a nullable entry in a bundle. If the entry is not present,
	 * the value returned is null.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value. Null if the entry provided in the key is not present in the bundle.
	 */
	@Nullable
	public static String getNullableStringFrom(Bundle bundle, String key) {
		return containsString(bundle, key) ? bundle.getString(key) : null;
	}
	
	/**
	 * Attempts to obtain the value of a string entry in a bundle. An exception is raised
	 * if the desired entry is not present.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value
	 */
	public static String getExplicitStringFrom(Bundle bundle, String key) {
		if(!containsString(bundle, key)) { throw new KeyNotFoundException(key); }
		return bundle.getString(key);
	}
	
	/**********************************************************************************************
	 * Bundle ops
	 **********************************************************************************************/
	
	/**
	 * Checks for presence of a bundle entry
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Whether the bundle contains an entry
	 */
	public static boolean containsBundle(Bundle bundle, String key) {
		
		// getBundle returns null both for a null entry and for a value of another type.
		return bundle.containsKey(key) && bundle.getBundle(key) != null;
	}
	
	/**********************************************************************************************
	 * Serializable ops
	 **********************************************************************************************/
	
	/**
	 * Checks for presence of a serializable entry.
	 * @param bundle Bundle to inspect
	 * @param sClass Function argument reification of the generic subject type
	 * @param key Key to lookup
	 * @param <T> Subject type of Serializable
	 * @return Whether the bundle contains an entry
	 */
	@PendingTests
	public static <T extends Serializable> boolean containsSerializable(Bundle bundle, Class<T> sClass, String key) {
		
		if(!bundle.containsKey(key)) { return false; }
		
		Serializable sEntry = bundle.getSerializable(key);
		if(sEntry == null) { return false; }
		
		// Subclasses of sClass count as a match. A null entry has already been rejected.
		if(!sClass.isAssignableFrom(sEntry.getClass())) { return false; }
		return true;
	}
	
	/**
	 * Attempts to obtain the value of a nullable Serializable entry in a bundle. If the entry is
	 * not present, the value returned is null.
	 * @param bundle Bundle to inspect
	 * @param sClass Function argument reification of the generic subject type
	 * @param key Key to lookup
	 * @param <T> Subject type of Serializable
	 * @return Entry value. Null if the entry provided in the key is not present in the bundle.
	 */
	@Nullable
	public static <T extends Serializable> T getNullableSerializableFrom(Bundle bundle, Class<T> sClass, String key) {
		// The cast is unchecked, but containsSerializable has already verified the type against
		// sClass.
		return containsSerializable(bundle, sClass, key) ? (T)bundle.getSerializable(key) : null;
	}
	
	/**
	 * Attempts to obtain the value of an Serializable entry in a bundle. An exception is raised
	 * if the desired entry is not present.
	 * @param bundle Bundle to inspect
	 * @param sClass Function argument reification of the generic subject type
	 * @param key Key to lookup
	 * @return Entry value
	 */
	public static <T extends Serializable> T getExplicitSerializableFrom(Bundle bundle, Class<T> sClass, String key) {
		if(!containsSerializable(bundle, sClass, key)) { throw new KeyNotFoundException(key); }
		return (T)bundle.getSerializable(key);
	}
	
	/**********************************************************************************************
	 * Overloaded functional ops
	 *********************************************************************************************/
	
	/**
	 * Attempts to obtain the value of a nullable Serializable entry in a bundle. If the entry is
	 * not present, the value returned is null.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @param <T> Subject type of Serializable
	 * @return Entry value. Null if the entry provided in the key is not present in the bundle.
	 */
	@Nullable
	@PendingTests
	public static <T extends Serializable> T getNullableSerializableFrom(Bundle bundle, String key) {
		
		if(!bundle.containsKey(key)) { return null; }
		
		Serializable subject = bundle.getSerializable(key);
		if(subject == null) { return null; }
		
		// Casts to T are erased at runtime, so a mismatched type only surfaces as a
		// ClassCastException where the caller uses the value.
		Serializable castResult = ClassOps.tryCast(subject);
		if(castResult == null) { return null; }
		
		return (T)castResult;
	}
	
	/**
	 * Attempts to obtain the value of an Serializable entry in a bundle. An exception is raised
	 * if the desired entry is not present.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value
	 */
	@PendingTests
	public static <T extends Serializable> T getExplicitSerializableFrom(Bundle bundle, String key) {
		
		// A missing key, a null value and a failed cast all raise the same KeyNotFoundException.
		if(!bundle.containsKey(key)) { throw new KeyNotFoundException(key); }
		
		Serializable subject = bundle.getSerializable(key);
		if(subject == null) { throw new KeyNotFoundException(key); }
		
		Serializable castResult = ClassOps.tryCast(subject);
		if(castResult == null) { throw new KeyNotFoundException(key); }
		
		return (T)castResult;
	}
	
	/**********************************************************************************************
	 * Parcelable ops
	 **********************************************************************************************/
	
	/**
	 * Attempts to obtain the value of a nullable Parcelable entry in a bundle. If the entry is not
	 * present, the value returned is null.
	 * @param bundle Bundle to inspect
	 * @param key Key to lookup
	 * @return Entry value. Null if the entry provided in the key is not present in the bundle.
	 */
	@Nullable
	@PendingTests
	public static <T extends Parcelable> T getNullableParcelableFrom(Bundle bundle, String key) {
		
		// getParcelable returns null when the stored value is not a Parcelable.
		return bundle.containsKey(key) ? bundle.getParcelable(key) : null;
	}
}
