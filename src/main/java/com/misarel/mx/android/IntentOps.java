/*
 * Reads typed extras from an Intent and builds intents that start a new task. Each contains or
 * getNullable method first fetches the extras Bundle and treats a missing bundle as absent,
 * returning false or null; otherwise it delegates the typed check or read to BundleOps.
 * containsExtra dispatches on a Class to the matching typed check. newTaskIntent creates an
 * explicit intent for an Activity, sets FLAG_ACTIVITY_NEW_TASK, then lets each
 * IntentExtrasModifier change it in order.
 */
package com.misarel.mx.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.misarel.mx.java.exceptions.FailsafeException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.io.Serializable;

public final class IntentOps
{
	// region Private Constructor

	private IntentOps()
	{

	}

	// endregion

	// region Methods: Extras Keys

	public static boolean containsExtrasKey( Intent instance, String key )
	{
		@Nullable
		Bundle extras = instance.getExtras();

		// An intent without an extras bundle has no keys, so the answer is false instead of a null
		// dereference.
		if ( extras == null )
		{ return false; }

		return extras.containsKey(key);
	}

	// endregion

	// region Methods: Extras: Boolean

	public static boolean containsBoolExtra( Intent instance, String key )
	{
		@Nullable
		Bundle extras = instance.getExtras();

		if ( extras == null )
		{ return false; }

		return BundleOps.containsBool(extras, key);
	}

	@Nullable
	public static Boolean getNullableBoolExtraFrom( Intent instance, String key )
	{
		// A missing extras bundle yields null rather than an exception. The same pattern guards
		// each getNullable method in this class.
		if ( instance.getExtras() == null )
		{ return null; }

		return BundleOps.getNullableBoolFrom( instance.getExtras(), key );
	}

	// endregion

	// region Methods: Extras: Integers

	public static boolean containsIntExtra( Intent instance, String key )
	{
		@Nullable
		Bundle extras = instance.getExtras();

		if ( extras == null )
		{ return false; }

		return BundleOps.containsInt(extras, key);
	}

	@Nullable
	public static Integer getNullableIntExtraFrom( Intent instance, String key )
	{
		if ( instance.getExtras() == null )
		{ return null; }

		return BundleOps.getNullableIntFrom( instance.getExtras(), key );
	}

	// endregion

	// region Methods: Extras: Longs

	public static boolean containsLongExtra( Intent instance, String key )
	{
		@Nullable
		Bundle extras = instance.getExtras();

		if ( extras == null )
		{ return false; }

		return BundleOps.containsLong(extras, key);
	}

	@Nullable
	public static Long getNullableLongExtraFrom( Intent instance, String key )
	{
		if ( instance.getExtras() == null )
		{ return null; }

		return BundleOps.getNullableLongFrom( instance.getExtras(), key );
	}

	// endregion

	// region Methods: Extras: Strings

	public static boolean containsStringExtra( Intent instance, String key )
	{
		@Nullable
		Bundle extras = instance.getExtras();

		if ( extras == null )
		{ return false; }

		return BundleOps.containsString(extras, key);
	}

	@Nullable
	public static String getNullableStringExtraFrom( Intent instance, String key )
	{
		if ( instance.getExtras() == null )
		{ return null; }

		return BundleOps.getNullableStringFrom( instance.getExtras(), key );
	}

	// endregion

	// region Methods: Extras: Serializable

	public static <T extends Serializable>
	boolean containsSerializableExtra( Intent instance, Class<T> valueType, String key )
	{
		@Nullable
		Bundle extras = instance.getExtras();

		if ( extras == null )
		{ return false; }

		return BundleOps.containsSerializable(extras, valueType, key);
	}

	public static <T extends Serializable> T
	getSerializableExtraFrom( Intent instance, String key )
	{
		// This method has no missing-bundle guard, unlike the nullable variant below. getExtras()
		// is passed straight to BundleOps.getExplicitSerializableFrom even when it is null.
		return BundleOps.getExplicitSerializableFrom( instance.getExtras(), key );
	}

	@Nullable
	public static <T extends Serializable> T
	getNullableSerializableExtraFrom( Intent instance, String key )
	{
		if ( instance.getExtras() == null )
		{ return null; }

		return BundleOps.getNullableSerializableFrom( instance.getExtras(), key );
	}

	@PendingTests
	public static boolean containsExtra( Intent instance, Class extraType, String key )
	{
		if ( extraType == null )
		{ throw new NullArgumentException("extraType"); }

		// The exact-type checks must come before the Serializable test. Boolean, Integer, Long and
		// String all implement Serializable, so putting that branch first would send them to
		// containsSerializableExtra instead.
		if ( extraType == Boolean.class )
		{
			return containsBoolExtra(instance, key);
		}

		else if ( extraType == Integer.class )
		{
			return containsIntExtra(instance, key);
		}

		else if ( extraType == Long.class )
		{
			return containsLongExtra(instance, key);
		}

		else if ( extraType == String.class )
		{
			return containsStringExtra(instance, key);
		}

		else if ( Serializable.class.isAssignableFrom( extraType ) )
		{
			// Any other Serializable class falls through to here and is passed on as the value
			// type.
			return containsSerializableExtra(instance, extraType, key);
		}

		else
		{ throw new FailsafeException("No current solution for this scenario (although this scenario might not be possible anyway)."); }
	}

	// endregion

	/**
	 * <p>An extension method for creating an Intent which is (automatically) the root activity of a new task.</p>
	 * <p>Each of <code>extrasModifiers</code> is applied to the new intent via <code>IntentExtrasModifier.applyTo</code>,</p>
	 * <p>e.g. to add extras to it.</p>
	 */
	public static Intent
	newTaskIntent( Context _this, Class<? extends Activity> activityClass, IntentExtrasModifier... extrasModifiers)
	{
		// An explicit intent that targets activityClass in the package of the given Context.
		final Intent intent = new Intent(_this, activityClass);

		//Since we make this intent the root activity of our task new task, we need the following flag
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Modifiers are applied in array order, so a later one can overwrite extras set by an
		// earlier one. With no modifiers, the intent carries only the component and the flag.
		for ( int i = 0; i < extrasModifiers.length; i++ )
		{
			extrasModifiers[i].applyTo( intent );
		}
		return intent;
	}
}
