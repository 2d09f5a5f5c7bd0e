/*
 * Holds a media item read from JSON, with ID, MIME type, optional inline image bytes and optional
 * URL. It turns the bytes into a drawable, a bitmap or dimensions on demand. The drawable and
 * dimensions are decoded once and cached in transient fields; the bitmap is decoded again on each
 * call.
 */
package com.misarel.sdk.androidlib.multimedia;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.Int2d;
import com.misarel.mx.java.data.RestObject;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE, setterVisibility=JsonAutoDetect.Visibility.NONE)

public final class MultiMediaFile implements RestObject
{
    @JsonProperty("id") private Integer id;
    @JsonProperty("mimeType") private String mimeType;
    @JsonProperty("image") private byte[] imageData;
    @JsonProperty("url") private String url;

    private transient BitmapDrawable imageBitmapDrawable;
    private transient Int2d imageDimensions;

    public Integer getId(){ return id;}
    public String getMimeType() { return mimeType; }
    public byte[] getImageData() { return imageData; }
    public String getUrl() { return url; }

    public boolean hasImage() { return imageData != null; }
    public boolean hasUrl() { return url != null; }

    @Nullable
    public Drawable getDrawable() {
        return getDrawable( null );
    }

    @Nullable
    public Drawable getDrawable(Resources resources) {
        if (imageData == null) {
            return null;
        }
        // Cached after the first decode, so the Resources of the first call fix the drawable and
        // later arguments are ignored. Bytes that can't be decoded give a drawable wrapping a null
        // bitmap.
        if (imageBitmapDrawable == null)
            imageBitmapDrawable = new BitmapDrawable(resources, BitmapFactory.decodeByteArray(imageData, 0, imageData.length));
        return imageBitmapDrawable;
    } // getDrawable

    @Nullable
    public Int2d getImageDimensions() {
        if (imageData == null) {
            return null;
        }
        if (imageDimensions == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads width and height without allocating pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            int width = options.outWidth;
            int height = options.outHeight;
            imageDimensions = new Int2d(width, height);
        }
        return imageDimensions;
    } // getImageDimensions

    @Nullable
    public Bitmap getImageAsBitmap() {
        if( imageData == null ) {
            return null;
        } // if

        // Not cached, so each call returns a new Bitmap; null when the bytes can't be decoded.
        return  BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    } // getImageAsBitmap
} // class MultiMediaFile
