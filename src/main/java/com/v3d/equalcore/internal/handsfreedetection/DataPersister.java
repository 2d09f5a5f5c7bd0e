package com.v3d.equalcore.internal.handsfreedetection;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.internal.utils.ObjectCacheUtils;

import java.io.Serializable;

/**
 * Generic object that should know how to save data persistently
 *
 * @param <T> Type of data value that should be handled by that persister
 */
public class DataPersister<T extends Serializable> {

    // The current context
    @NonNull
    private final Context context;

    // The filename to use for saving data
    @NonNull
    private final String fileName;

    /**
     * The file name depends only on the service, so two persisters for the same EQService share
     * one file.
     */
    public DataPersister(@NonNull Context context, @NonNull EQService eqService) {
        this.context = context;
        // There is one file per EQService value, built from name(). For example, a constant named
        // X maps to "com.v3d.eqcore.data_persister_X.save". Renaming a constant leaves its earlier
        // file unread.
        fileName = "com.v3d.eqcore.data_persister_" + eqService.name() + ".save";
    }

    /**
     * Saves data into the filename provided into the constructor.
     *
     * @param data data to serialize
     */
    public void save(T data) {
        EQLog.v("DataPersister", "saveCurrentData(" + data + ")");
        ObjectCacheUtils.saveToCache(context, fileName, data, false);
    }

    /**
     * @return the data contained inside the loaded file name
     * <p>
     * NULL means that there is no data existing in the filename, probably because no saving was done
     */
    @Nullable
    public T load() {
        EQLog.d("DataPersister", "loadCurrentData()");

        // Check if i can load something existing
        if (ObjectCacheUtils.existsInFiles(context, fileName))
            return (T)ObjectCacheUtils.loadFromCache(context, fileName);
        else
            EQLog.d("DataPersister", "Didn't find existing file");

        return null;
    }

    /**
     * Delete persisted data
     *
     * @return true if deleted, false otherwise
     */
    public boolean delete() {
        EQLog.d("DataPersister", "deleteCurrentData()");
        return ObjectCacheUtils.deleteFromFiles(context, fileName);
    }
}
