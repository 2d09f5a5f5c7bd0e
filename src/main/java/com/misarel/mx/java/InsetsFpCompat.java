/*
 * Holds four float insets (left, top, right, bottom) that can be combined, filled, scaled and
 * converted to integer InsetsCompat values. setAll and scale change this object and return it so
 * calls can be chained. blend and the converters build new objects instead, applying one function
 * per side in the order left, top, right, bottom.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.miscUtil.AbstractCloneable;

public final class InsetsFpCompat extends AbstractCloneable<InsetsFpCompat>
{
	/**
	 * Each side of the result is blendFunc(a.side, b.side); with an adding function, left 2 and 5
	 * give 7. Neither input is changed.
	 */
	public static InsetsFpCompat blend(InsetsFpCompat a, InsetsFpCompat b, Func2<Float, Float, Float> blendFunc)
	{
		InsetsFpCompat insets = new InsetsFpCompat();
		insets.left = blendFunc.invoke(a.left, b.left);
		insets.top = blendFunc.invoke(a.top, b.top);
		insets.right = blendFunc.invoke(a.right, b.right);
		insets.bottom = blendFunc.invoke(a.bottom, b.bottom);
		return insets;
	}

	public float left;
	public float top;
	public float right;
	public float bottom;

	public InsetsFpCompat setAll(float newCommonInsetValue)
	{
		this.left = newCommonInsetValue;
		this.top = newCommonInsetValue;
		this.right = newCommonInsetValue;
		this.bottom = newCommonInsetValue;
		return this;
	}

	public InsetsFpCompat scale(float scalingFactor)
	{
		this.left *= scalingFactor;
		this.top *= scalingFactor;
		this.right *= scalingFactor;
		this.bottom *= scalingFactor;
		return this;
	}

	public InsetsCompat toIntInsets(Func1<Float, Integer> conversionFunc)
	{
		InsetsCompat dest = new InsetsCompat();
		dest.left = conversionFunc.invoke(this.left);
		dest.top = conversionFunc.invoke(this.top);
		dest.right = conversionFunc.invoke(this.right);
		dest.bottom = conversionFunc.invoke(this.bottom);
		return dest;
	}

	public InsetsCompat toIntInsetsRounded()
	{
		// Math::round on a float rounds half up, so 2.5 gives 3 and -2.5 gives -2.
		return this.toIntInsets(Math::round);
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder()
				.setRepresentedClass(InsetsFpCompat.class)
				.appendProperty("left", this.left)
				.appendProperty("top", this.top)
				.appendProperty("right", this.right)
				.appendProperty("bottom", this.bottom)
				.toString();
	}
}
