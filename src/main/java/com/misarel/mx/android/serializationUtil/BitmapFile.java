/*
 * Writes bitmaps to, and reads them from, files in the app's private storage, with overloads
 * taking either a Context and name or a LocalFilePath whose Context and AsString fields are
 * forwarded. Failures are logged and swallowed: save gives no signal, and tryLoadFrom returns
 * null.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.misarel.mx.java.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class BitmapFile
{
    private BitmapFile()
    {
    }

    public static void save(Bitmap bitmap, Context context, String filePath)
    {
        try
        {
            // MODE_PRIVATE replaces any existing file of that name, and openFileOutput rejects a
            // name holding a path separator, which ends up in the catch below.
            FileOutputStream fos = context.openFileOutput(filePath, Context.MODE_PRIVATE);

            try
            {
                // JPEG drops any alpha channel, even at quality 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            finally
            {
                fos.close();
            }
        }
        catch (Exception e)
        {
            Logger.DIRECT.eStackTrace(BitmapFile.class, e);
        }
    }

    public static void save(Bitmap bitmap, LocalFilePath filePath)
    {
        save(bitmap, filePath.Context, filePath.AsString);
    }

    @Nullable
    public static Bitmap tryLoadFrom(Context context, String filePath)
    {
        try
        {
            FileInputStream fis = context.openFileInput(filePath);

            try
            {
                // decodeStream also yields null for bytes that are not a decodable image, so null
                // covers both a failed read and bad data.
                return BitmapFactory.decodeStream(fis);
            }
            finally
            {
                fis.close();
            }
        }
        catch (Exception e)
        {
            Logger.DIRECT.eStackTrace(BitmapFile.class, e);
            return null;
        }
    }

    @Nullable
    public static Bitmap tryLoadFrom(LocalFilePath filePath)
    {
        return tryLoadFrom(filePath.Context, filePath.AsString);
    }
}
