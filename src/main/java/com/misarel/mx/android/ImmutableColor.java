/*
 * Holds an immutable RGBA color as four float channels that the constructor clamps to 0..1.
 * Because every path goes through that constructor, each instance holds in-range channels, whether
 * it came from floats, a packed ARGB int or lerp. newFromInt scales 8-bit channels down by 255,
 * and toInt converts back with fp.from01ToInt255 and packs them with Color.argb. withAlpha and
 * lerp return new instances and leave their inputs unchanged.
 */
package com.misarel.mx.android;

import android.graphics.Color;

import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.fp;
import com.misarel.mx.java.graphics.IColor01;

@Deprecated
public final class ImmutableColor implements IColor01
{
	// region Static Properties

	public static final ImmutableColor BLACK = new ImmutableColor(0.0f, 0.0f, 0.0f, 1.0f);
	public static final ImmutableColor WHITE = new ImmutableColor(1.0f, 1.0f, 1.0f, 1.0f);

	public static final ImmutableColor RED = new ImmutableColor(1.0f, 0.0f, 0.0f, 1.0f);
	public static final ImmutableColor GREEN = new ImmutableColor(0.0f, 1.0f, 0.0f, 1.0f);
	public static final ImmutableColor BLUE = new ImmutableColor(0.0f, 0.0f, 1.0f, 1.0f);

	public static final ImmutableColor YELLOW = new ImmutableColor(1.0f, 0.92f, 0.016f, 1.0f);

	// endregion

	public final float R, G, B, A;

	// region Static Methods

	public static ImmutableColor newFromRGBA( float r, float g, float b, float a )
	{
		return new ImmutableColor(r, g, b, a);
	}

	public static ImmutableColor newFromInt( int arg )
	{
		// Each 8-bit channel becomes a fraction. For example, 0x80FF0000 gives R = 1.0, G = 0, B =
		// 0 and A = 128 / 255, about 0.502.
		return new ImmutableColor(
			                         Color.red(arg) / 255.0f,
			                         Color.green(arg) / 255.0f,
			                         Color.blue(arg) / 255.0f,
			                         Color.alpha(arg) / 255.0f);
	}

	public static ImmutableColor lerp( ImmutableColor a, ImmutableColor b, float t )
	{
		// Each channel is interpolated separately. Whatever fp.lerp returns for t outside 0..1,
		// the constructor clamps the result into range.
		return ImmutableColor.newFromRGBA(
			                                 fp.lerp(a.R, b.R, t),
			                                 fp.lerp(a.G, b.G, t),
			                                 fp.lerp(a.B, b.B, t),
			                                 fp.lerp(a.A, b.A, t));
	}

	// endregion

	// region Private Constructor

	private ImmutableColor( float r, float g, float b, float a )
	{
		// Clamping here keeps every public field within 0..1, including values passed to
		// newFromRGBA and withAlpha.
		R = fp.clamp01(r);
		G = fp.clamp01(g);
		B = fp.clamp01(b);
		A = fp.clamp01(a);
	}

	// endregion

	// region Public Properties

	@Override public float getR(){ return R; }

	@Override public float getG(){ return G; }

	@Override public float getB(){ return B; }

	@Override public float getA(){ return A; }

	// endregion

	// region Object Overrides

	@Override
	public boolean equals(Object other)
	{
		throw new NotImplementedException();
	}

	@Override
	public int hashCode()
	{
		throw new NotImplementedException();
	}

	@Override
	public String toString()
	{
		throw new NotImplementedException();
	}

	// endregion

	// region Public Methods

	public int toInt()
	{
		// Color.argb takes alpha as its first argument, which is why A is listed before R, G and B
		// even though the fields are declared in RGBA order.
		return Color.argb(
			                 fp.from01ToInt255(A),
			                 fp.from01ToInt255(R),
			                 fp.from01ToInt255(G),
			                 fp.from01ToInt255(B));
	}

	public ImmutableColor withAlpha( float alphaValue )
	{
		return new ImmutableColor(R, G, B, alphaValue);
	}

	// endregion
}
