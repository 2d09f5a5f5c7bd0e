/*
 * Gives the kernel its folders from one Context: the internal files folder always, and the
 * external one depending on the storage state.
 */
package com.v3d.equalcore.internal.kernel.core;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.exception.EQTechnicalException;

import java.io.File;

/**
 * The folders the kernel writes to: the application's files folder, and its external files folder
 * when external storage is there.
 */
public class FileStorage {

    @NonNull
    private final Context context;

    public FileStorage(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public File getFilesDir() {
        return context.getFilesDir();
    }

    /**
     * @return the external files folder, or null when no external storage is present
     * @throws EQTechnicalException when external storage is present but can't be written
     */
    @Nullable
    public File getExternalStorage() throws EQTechnicalException {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // getExternalFilesDir can itself return null, so a mounted state doesn't promise a
            // folder.
            return context.getExternalFilesDir(null);
        }
        if (Environment.MEDIA_REMOVED.equals(state) || Environment.MEDIA_UNKNOWN.equals(state)) {
            return null;
        }
        // Any other state, such as read-only or shared media, fails with the state named in the
        // message, for example "External storage not writable (mounted_ro)".
        throw new EQTechnicalException(6000, "External storage not writable (" + state + ")");
    }
}
