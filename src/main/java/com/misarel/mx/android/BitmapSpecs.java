/*
 * Holds the immutable width, height and config of a bitmap and works out a byte size from them.
 * Editable collects the same values field by field and turns them into an instance.
 */
package com.misarel.mx.android;

import android.graphics.Bitmap;
import com.misarel.mx.java.exceptions.NotImplementedException;

/**
 * The size and pixel format of a bitmap.
 */
public final class BitmapSpecs
{
    public final int Width;
    public final int Height;
    public final Bitmap.Config Config;

    public BitmapSpecs(int width, int height, Bitmap.Config config)
    {
        Width = width;
        Height = height;
        Config = config;
    }

    public int computeByteCount()
    {
        // For example, 100 by 50 at ARGB_8888 gives 100*50*4 = 20000 bytes; the int product can
        // overflow for very large sizes.
        return Width * Height * getBytesPerPixelForConfig(Config);
    }

    public static int getBytesPerPixelForConfig(Bitmap.Config config)
    {
        switch (config)
        {
            case ALPHA_8: return 1;
            case RGB_565:
            case ARGB_4444: return 2;
            case ARGB_8888: return 4;
            case RGBA_F16: return 8;
            // Any config not listed above throws NotImplementedException.
            default: throw new NotImplementedException(config);
        }
    }

    /** Mutable specs for building; toFinal() makes the BitmapSpecs. */
    public static final class Editable
    {
        public int Width;
        public int Height;
        /**
         * Defaults to ARGB_8888, while Width and Height start at 0.
         */
        public Bitmap.Config Config = Bitmap.Config.ARGB_8888;

        public BitmapSpecs toFinal()
        {
            return new BitmapSpecs(Width, Height, Config);
        }
    }
}
