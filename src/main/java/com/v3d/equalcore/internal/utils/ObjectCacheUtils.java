/*
 * Persists objects with Java serialization in files named by a key, under the app cache directory
 * or the files directory. saveToCache picks the directory and writes under a class-wide lock.
 * loadFromCache looks in the cache directory first, then the files directory, and deletes the
 * files-directory copy when reading fails. Write errors are only logged, so callers see them only
 * as a later null load.
 */
package com.v3d.equalcore.internal.utils;

import android.content.Context;

import com.v3d.android.library.logger.EQLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ObjectCacheUtils {

    private static String logTag = "V3D-EQ-SAVEDATA";



    /**
     * Guards writes only; loadFromCache and deleteFromFiles do not take it.
     */
    private static final Object lock = new Object();

    /**
     * true writes under the cache directory, false under the files directory. A null object is
     * ignored, leaving any earlier file of that name in place.
     */
    public static void saveToCache(Context context, String fileName, Object objectToSave, boolean isFromCache) {

        if (objectToSave == null) {
            return;
        }

        synchronized (lock) {
            EQLog.i(logTag, "Enregistre l'objet dans le cache.");
            writeObjectToFile(isFromCache ?
                    getCacheFile(context, fileName) :
                    getFilesFile(context, fileName), objectToSave);
        }
    }

    public static boolean existsInFiles(Context context, String fileName) {
        File file = new File(context.getFilesDir().getAbsolutePath()+"/"+fileName);
        return file.exists();
    }

    private static File getCacheFile(Context context, String fileName){
        return new File(context.getCacheDir().getAbsolutePath()+"/"+fileName);
    }

    private static File getFilesFile(Context context, String fileName){
        return new File(context.getFilesDir().getAbsolutePath()+"/"+fileName);
    }

    /**
     * Returns null when neither directory holds the key or reading fails; the cache directory wins
     * when both hold a file.
     */
    public static Object loadFromCache(Context context, String fileName) {

        EQLog.i(logTag, "Chargement du cache de la cl : " + fileName);

        File file = getCacheFile(context, fileName);
        EQLog.i(logTag, "Cache read : "+ file.getAbsolutePath());

        if (!file.exists()) {
            file = getFilesFile(context, fileName);

            EQLog.i(logTag, "Cache read : "+ file.getAbsolutePath());
            if (!file.exists())
                return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {

            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);

            Object objectRead = null;

            try{
                objectRead = ois.readObject();
                EQLog.i(logTag, "Fichier cache charg");
            } catch (Exception e)  {
                EQLog.i(logTag, "ERREUR lors du chargement du cache : " + e.getMessage());
                deleteFromFiles(context, fileName);
            }


            return objectRead;
        } catch (Exception e) {
            EQLog.i(logTag, "ERREUR lors du chargement du cache : " + e.getMessage());
            deleteFromFiles(context, fileName);
            return null;
        } finally  {

            try {

                if (ois != null) {
                    ois.close();
                }

                if (fis != null) {
                    fis.close();
                }


            } catch (IOException e){
                // A close failure also deletes the files-directory copy, yet the object already
                // read is still returned.
                deleteFromFiles(context, fileName);
            }
        }
    }

    /**
     * Overwrites any existing file; failures are logged and not reported to the caller.
     */
    private static void writeObjectToFile(File file, Object objectToSave) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try  {

            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);

            oos.writeObject(objectToSave);

            EQLog.i(logTag,"Cache enregistr : "+ file.getAbsolutePath());

        } catch (IOException e) {
            EQLog.i(logTag, ""+e);
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }

            } catch (IOException e) {
                EQLog.d(logTag, e, "");
            }
        }
    }


    /**
     * Touches only the files directory; true when a file was deleted.
     */
    public static boolean deleteFromFiles(Context context, String fileName) {
        return new File(context.getFilesDir().getAbsolutePath()+"/"+fileName).delete();
    }
}
