/*
 * Reads an ImageView's content back as a BitmapDrawable or Bitmap, and sets image content and
 * visibility together. Each autoSetup overload makes the view VISIBLE when content is present.
 * When content is null it clears the image and applies nullContentVisibility, for example
 * View.GONE or View.INVISIBLE. The resource overload resolves a Drawable through ContextOps and
 * then reuses the Drawable overload, so all overloads share those visibility rules.
 */
package com.misarel.mx.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.misarel.mx.java.exceptions.NullArgumentException;

public final class ImageViewOps
{
	// region Private Constructor

	private ImageViewOps()
	{

	}

	// endregion

	// region Public Methods

	@Nullable
	public static BitmapDrawable getBitmapDrawableFrom( ImageView subject )
	{
		final Drawable d = subject.getDrawable();

		if ( d == null )
			return null;

		// Any drawable that is not a BitmapDrawable, such as a vector or color drawable, yields
		// null rather than a ClassCastException.
		if ( !BitmapDrawable.class.isInstance(d) )
			return null;

		return BitmapDrawable.class.cast( d );
	}

	@Nullable
	public static Bitmap tryGetBitmapFrom( ImageView subject )
	{
		final BitmapDrawable bd = getBitmapDrawableFrom( subject );

		// Returns null either when the view has no drawable or when that drawable is not
		// bitmap-backed.
		return ( bd != null ) ? bd.getBitmap() : null;
	}

	public static void autoSetup( ImageView subject,
	                              @Nullable
	                              Drawable content,
	                              int nullContentVisibility )
	{
		if ( content != null )
		{
			subject.setVisibility(View.VISIBLE);
			subject.setImageDrawable(content);
		}
		else
		{
			subject.setVisibility(nullContentVisibility);
			subject.setImageDrawable(null);
		}
	}

	public static void autoSetup( ImageView subject,
	                              @Nullable
	                              Bitmap content,
	                              int nullContentVisibility )
	{
		if ( content != null )
		{
			subject.setVisibility(View.VISIBLE);
			subject.setImageBitmap(content);
		}
		else
		{
			subject.setVisibility(nullContentVisibility);
			subject.setImageBitmap(null);
		}
	}

	public static void autoSetup( ImageView subject,
	                              @Nullable
	                              Uri contentUri,
	                              int nullContentVisibility )
	{
		if ( contentUri != null )
		{
			// Visibility is decided only after setImageURI, from the drawable that actually ended
			// up in the view. If the URI produced no drawable, the view gets
			// nullContentVisibility, just as for a null URI.
			subject.setImageURI(contentUri);
			subject.setVisibility(subject.getDrawable() != null ? View.VISIBLE : nullContentVisibility);
		}
		else
		{
			subject.setVisibility(nullContentVisibility);
			subject.setImageURI(null);
		}
	}

	public static void autoSetup( ImageView subject,
	                              Context context,
	                              @DrawableRes
	                              @Nullable
	                              Integer drawableResId,
	                              int nullContentVisibility )
	{
		// context is checked even when drawableResId is null, so a null context always throws
		// NullArgumentException.
		if ( context == null )
		{ throw new NullArgumentException( "context" ); }

		// A null id counts as no content and gives the same result as passing a null Drawable.
		Drawable content = ( drawableResId != null ) ? ContextOps.getDrawableResFrom(context, drawableResId)
			                                             : null;

		autoSetup( subject, content, nullContentVisibility );
	}

	// endregion
}
