/*
 * Counts pending kpis as the loose .kpi files in spoolDir plus per-bundle counts kept in private
 * shared preferences, keyed by bundle file name. KpiSpooler2 records a count with putCount when it
 * writes a bundle; renameCount and removeCount move or drop an entry. getPendingCount adds both
 * sources.
 */
package com.v3d.equalcore.internal.spooler;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.v3d.android.library.core.preferences.SharedPreferencesExtended;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Class Storing the number of kpis pending for each kpi group file not yet uploaded
 * within the outbox
 */
public class PendingKpiStore extends ContextWrapper {
    @NonNull
    private final SharedPreferencesExtended store;

    @NonNull
    private final File spoolDir;

    public PendingKpiStore(@NonNull Context baseContext, @NonNull File spoolDir) {
        super(baseContext);
        this.store = new SharedPreferencesExtended(baseContext, "com.v3d.eqcore.pending_kpis", Context.MODE_PRIVATE);
        this.spoolDir = spoolDir;
    }

    private int countStoredKpis() {
        int count = 0;

        // Only Integer values are summed; other value types in the preferences file are ignored.
        for(Object obj : store.getAll().values()) {
            if(obj instanceof Integer)
                count += ((Integer) obj);
        }
        return count;
    }

    private int countFiles() {
        int count = 0;

        File[] files = spoolDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".kpi");
            }
        });

        if(files != null)
            count += files.length;

        return count;
    }

    public void putCount(String identifier, Integer count) {
        // apply writes asynchronously, unlike the commit used by removeCount and renameCount.
        this.store.edit().putInt(identifier, count).apply();
    }

    public void removeCount(String identifier) {
        this.store.edit().remove(identifier).commit();
    }

    public void renameCount(String from, String to) {
        // A missing source key yields 0, which is still stored under the new key.
        int count = this.store.getInt(from, 0);
        this.store.edit().remove(from).putInt(to, count).commit();
    }

    public int getPendingCount() {
        return countFiles() + countStoredKpis();
    }
}
