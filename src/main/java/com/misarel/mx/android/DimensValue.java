package com.misarel.mx.android;

import android.content.Context;

import androidx.annotation.DimenRes;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.fp;

/**
 * <p> Wraps a dimension in any unit.</p>
 */
@SuppressWarnings("unused")
public final class DimensValue
{
	// region Factory Methods

	/**
	 * <p>Creates {@link DimensValue} from a value in pixels.</p>
	 * @param pxValue The dimension in pixels.
	 */
	public static DimensValue px( float pxValue ){ return new DimensValue(Unit.PX, pxValue); }

	/**
	 * <p>Creates {@link DimensValue} from a value in dp (density-independent pixels).</p>
	 * <p>DP is a logical unit for representing hardware-independent dimensions. It is defined in such a way that it is equal
	 * to 1 pixel on a 160-dpi screen. The precise formula is <code>dp = (pixels * 160) / screenDpi</code>.</p>
	 * @param dpValue The dimension in dp (density-independent pixels).
	 */
	public static DimensValue dp( float dpValue ){ return new DimensValue(Unit.DP, dpValue); }

	/**
	 * <p>Creates {@link DimensValue} from a value in sp (scale-independent pixels).</p>
	 * <p>'sp' is analogous to 'dp', however it is also scale-dependent, meaning that it is intended to be used for a text.</p>
	 * <p>NOTE: 'sp' is equal to 'dp' if the user's font scale is set to 'default'.</p>
	 * @param spValue The dimension in sp (scale-independent pixels).
	 */
	public static DimensValue sp( float spValue ){ return new DimensValue(Unit.SP, spValue); }

	/**
	 * <p>Creates {@link DimensValue} from a value in mm (millimeters).</p>
	 * @param mm The dimension in mm (millimeters)
	 */
	public static DimensValue mm( float mm ){ return new DimensValue(Unit.MM, mm); }

	/**
	 * <p>Creates {@link DimensValue} from a value in cm (centimeters).</p>
	 * @param cm The dimension in cm (centimeters)
	 */
	public static DimensValue cm( float cm ){ return new DimensValue(Unit.CM, cm); }

	/**
	 * <p>Creates {@link DimensValue} from a function</p>
	 * @param func The function to be invoked
	 */
	public static DimensValue func ( Func1<Context, Float> func ){ return new DimensValue(func); }

	/**
	 * <p>Creates {@link DimensValue} from a dimension resource.</p>
	 * @param dimenResId The dimension resource id
	 */
	public static DimensValue resId ( @DimenRes int dimenResId ){ return new DimensValue(dimenResId); }

	// endregion

	// region Private Fields

	@SuppressWarnings("unchecked") private final Type type;
	@SuppressWarnings("unchecked") private Unit unit;
	private float value;
	private Func1<Context, Float> func;
	private
	@DimenRes
	Integer dimenResId;

	// endregion

	// region Constructor

	private DimensValue( Unit unit, float value )
	{
		// Only the fields for the chosen type are set. The others keep their defaults (unit null,
		// func null, dimenResId null), and toPx reads only the fields that belong to type.
		this.type = Type.VALUE;
		this.unit = unit;
		this.value = value;
	}

	/**
	 * func is rejected here when null, so toPx can invoke it without a check. A null Float
	 * returned by func still throws NullPointerException when unboxed to float.
	 */
	private DimensValue( Func1<Context, Float> func )
	{
		if ( func == null )
		{ throw new NullArgumentException("func"); }

		this.type = Type.FUNC;
		this.func = func;
	}

	private DimensValue(@DimenRes int dimenResId)
	{
		this.type = Type.RESOURCE;
		this.dimenResId = dimenResId;
	}

	// endregion

	/**
	 * <p>Converts this dimension to pixels.</p>
	 */
	public float toPx( Context context )
	{
		switch ( type )
		{
			case VALUE:
			{
				// unit is non-null on this path, because only the VALUE constructor reaches here,
				// and it always sets unit.
				switch ( unit )
				{
					case PX:
						return value;

					case DP:
						return ContextOps.dpToPx(context, value);

					case SP:
						return ContextOps.spToPx(context, value);

					case MM:
						return ContextOps.mmToPx(context, value);

					case CM:
						return ContextOps.cmToPx(context, value);

					default:
						throw new NotImplementedException(unit);
				}
			}

			case FUNC:
			{
				return func.invoke(context);
			}

			case RESOURCE:
			{
				// dimenResId is unboxed here. It is non-null on this path, because only the
				// RESOURCE constructor sets this type.
				return ContextOps.getDimenResFrom( context, dimenResId );
			}

			default:
				throw new NotImplementedException(type);
		}
	}

	/**
	 * <p>Converts this dimension to pixels, rounded down to a whole value.</p>
	 */
	public int floorToPx( Context context )
	{
		return fp.floorToInt(toPx(context));
	}

	/**
	 * <p>Converts this dimension to pixels, rounded to the nearest whole value.</p>
	 */
	public int roundToPx( Context context )
	{
		// Math.round(float) rounds halves upward, e.g. 2.5 gives 3 and -2.5 gives -2.
		return Math.round(toPx(context));
	}

	/**
	 * <p>Converts this dimension to pixels, rounded up to a whole value.</p>
	 */
	public int ceilToPx( Context context )
	{
		return fp.ceilToInt(toPx(context));
	}

	// region Private Classes

	private enum Unit
	{
		PX,
		DP,
		SP,
		MM,
		CM
	}

	private enum Type
	{
		VALUE,
		FUNC,
		RESOURCE,
	}

	// endregion
}
