/*
 * Implements a poolable image backed either by a byte array or by a drawable resource id. Two
 * static factories fill the fields through Initialize.newInstanceOf, and decode switches on the
 * stored type to pick the source. Resource decoding failures are rewrapped with the resource name
 * so that the failing id can be identified.
 */
package com.misarel.mx.android.bitmapPooling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;

import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.Initialize;
import com.misarel.mx.java.exceptions.NotImplementedException;

import java.io.Serializable;

public final class PoolableContentImage implements IPoolableContentImage, Serializable {
    private String contentIdentifier;
    /**
     * Chooses whether decode reads dataByteArray or resId; each factory sets only the field that
     * matches its type.
     */
    private Type type;
    private byte[] dataByteArray;
    @DrawableRes
    private Integer resId;

    public static PoolableContentImage newFromByteArray(String contentIdentifier, byte[] imageByteArray) {
        return Initialize.newInstanceOf(PoolableContentImage.class, i -> {
            i.type = Type.BYTE_ARRAY;
            i.contentIdentifier = contentIdentifier;
            i.dataByteArray = imageByteArray;
        });
    }

    public static PoolableContentImage newFromResource(String contentIdentifier, @DrawableRes int resId) {
        return Initialize.newInstanceOf(PoolableContentImage.class, i -> {
            i.type = Type.RESOURCE;
            i.contentIdentifier = contentIdentifier;
            i.resId = resId;
        });
    }

    @Override
    public String getContentIdentifier() {
        return contentIdentifier;
    }

    @Override
    public Bitmap decode(Context context, BitmapFactory.Options opts) {
        // The caller's options pass straight through, so a bounds-only options object yields just
        // the dimensions here as well.
        switch (type) {
            case BYTE_ARRAY:
                return BitmapOps.decodeFrom(dataByteArray, opts);
            case RESOURCE:
                try {
                    return BitmapFactory.decodeResource(context.getResources(), resId, opts);
                }
                catch (IllegalArgumentException e) {
                    // The original IllegalArgumentException stays as the cause, while the message
                    // adds the resource name looked up through the context.
                    throw new BitmapResourceDecodingException(e, context, resId);
                }
            default:
                // Reached by any type constant that neither case above handles.
                throw new NotImplementedException(type);
        }
    }

    public enum Type {
        BYTE_ARRAY,
        RESOURCE
    }

    public static final class BitmapResourceDecodingException extends RuntimeException {
        public BitmapResourceDecodingException(IllegalArgumentException cause, Context context, @DrawableRes int resId) {
            super("Resource name: " + ContextOps.getResourceNameNullableFrom(context, resId), cause);
        }
    }
}
