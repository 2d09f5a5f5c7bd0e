/*
 * Declares the bitmap pool contract around two abstract acquireInstance methods, which take width,
 * height and config, one of them also taking content options. Every default overload unpacks an
 * Int2, a BitmapSpecs or a content image and funnels into one of those two. A copy is made by
 * acquiring a bitmap with the original's specs and blitting the pixels into it. The scoped copy
 * also ties the copy's release to the destruction of a scope holder.
 */
package com.misarel.mx.android.bitmapPooling;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Int2;

import androidx.annotation.NonNull;

import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.android.BitmapSpecs;
import com.misarel.mx.java.elements.primitive.Action;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.interfaces.IScopeHolder;

public interface IBitmapPool {
    IPooledBitmapRef acquireInstance(int width, int height, Bitmap.Config config);

    default IPooledBitmapRef acquireInstance(Int2 dimensions, Bitmap.Config config) {
        return this.acquireInstance(dimensions.x, dimensions.y, config);
    }

    default IPooledBitmapRef acquireInstance(BitmapSpecs specs) {
        return this.acquireInstance(specs.Width, specs.Height, specs.Config);
    }

    IPooledBitmapRef acquireInstance(int width, int height, Bitmap.Config config, @NonNull PooledBitmapContentOptions contentOptions);

    default IPooledBitmapRef acquireInstance(Int2 dimensions, Bitmap.Config config, @NonNull PooledBitmapContentOptions contentOptions) {
        return this.acquireInstance(dimensions.x, dimensions.y, config, contentOptions);
    }

    default IPooledBitmapRef acquireInstance(BitmapSpecs specs, @NonNull PooledBitmapContentOptions contentOptions) {
        return this.acquireInstance(specs.Width, specs.Height, specs.Config, contentOptions);
    }

    /**
     * The size comes from a bounds-only decode before acquisition, and ARGB_8888 is fixed whatever
     * the source is. The content identifier goes into the content options together with a lambda
     * that decodes using whatever options it is handed.
     */
    default IPooledBitmapRef acquireInstance(Context context, IPoolableContentImage image) {
        return this.acquireInstance(image.decodeResolution(context), Bitmap.Config.ARGB_8888, new PooledBitmapContentOptions(image.getContentIdentifier(),
                opts -> image.decode(context, opts)));
    }

    default IPooledBitmapRef acquireCopy(Bitmap original) {
        if(original == null)
            throw new NullArgumentException("original");

        // Reading the specs from the original makes the copy match its width, height and config
        // before the pixels are blitted.
        IPooledBitmapRef copy = this.acquireInstance(BitmapOps.getSpecsFrom(original));
        BitmapOps.blit(original, copy.getInstance());
        return copy;
    }

    default IPooledBitmapRef acquireScopedCopy(IScopeHolder scopeHolder, Bitmap original) {
        if(scopeHolder == null)
            throw new NullArgumentException("scopeHolder");

        // Checked before acquiring, so a destroyed scope fails here instead of being given a
        // bitmap it would never release.
        if(scopeHolder.__isScopeDestroyed())
            throw new ArgumentStateException("scopeHolder.__isScopeDestroyed()");

        if(original == null)
            throw new NullArgumentException("original");

        IPooledBitmapRef copy = this.acquireCopy(original);
        // Registering release on the scope's destroyed event makes the scope, not the caller,
        // responsible for returning the copy.
        scopeHolder.getOnScopeDestroyedEvent().addCallback((Action) copy::release);
        return copy;
    }
}
