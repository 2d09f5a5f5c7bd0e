/*
 * Deletes SDK-owned storage when safe mode wipes data: named databases, loose files prefixed
 * com.v3d.eqcore in the files directory, most of the SDK's shared preference files, and the
 * spooler and logs directories. It wraps the given Context, so getFilesDir and getDatabasePath
 * resolve against the app's private storage. Files that cannot be deleted at once are marked
 * deleteOnExit and not reported.
 */
package com.v3d.equalcore.internal.utils.safemode;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;

import com.v3d.acra.V3DACRA;
import com.v3d.equalcore.internal.utils.FileUtils;

import java.io.File;

public class StorageCleaner extends ContextWrapper {

    StorageCleaner(@NonNull Context context) {
        super(context);
    }

    private void deleteDatabases() {
        deleteDatabaseFile("kpis.db");
        deleteDatabaseFile("technicals.db");
        deleteDatabaseFile("messages.db");
        deleteDatabaseFile("duplicate_isho.db");
        deleteDatabaseFile("SDKCubeDatabase.db");
        deleteDatabaseFile("CubeDatabase.db");
        deleteDatabaseFile("task_manager.db");
    }

    /**
     * Only regular files directly in the files directory whose names start with com.v3d.eqcore are
     * removed; subdirectories are left.
     */
    private void deleteSafeModeFiles() {
        final File dataDir = getFilesDir();

        if(dataDir != null && dataDir.exists() && dataDir.isDirectory()) {
            for (File f : dataDir.listFiles()) {
                if (!f.isDirectory() && f.getName().startsWith("com.v3d.eqcore")) {
                    if (!f.delete()) {
                        f.deleteOnExit();
                    }
                }
            }
        }
    }

    private void deleteLogs() {
        File logDir = new File(getFilesDir() + "/logs");
        FileUtils.clearDirectory(logDir);
    }

    private void deletePreferences() {
        File dataDir = null;
        // shared_prefs sits beside the files directory, under its parent.
        if (getFilesDir().getParentFile() != null) {
            dataDir = new File(getFilesDir().getParentFile().getAbsolutePath() + "/shared_prefs");
        }

        if(dataDir != null && dataDir.exists() && dataDir.isDirectory()) {
            for (File f : dataDir.listFiles()) {
                // The kept names include the KILL_PROTECTION file that SafeModeManager uses, so
                // its flags and version survive the wipe.
                if (!f.isDirectory() && f.getName().startsWith("com.v3d.eqcore")) {
                    // Keep the license files, the safe mode preferences and the other preferences that have to stay
                    if (!f.getName().contains("LICENSE") &&
                            !f.getName().contains("com.v3d.eqcore.KILL_PROTECTION_SHARED_PREF") && // safe mode preference
                            !f.getName().contains("com.v3d.eqcore.PREF_SDK_RESULTS") &&
                            !f.getName().contains("com.v3d.eqcore.user_prefs") &&
                            !f.getName().contains("com.v3d.eqcore.PREF_SETTINGS_SERVICE")) {

                        if (!f.delete()) {
                            f.deleteOnExit();
                        }
                    }
                }
            }
        }
    }

    private void deleteSpooler() {
        File spoolerDir = new File(getFilesDir() + "/spooler");
        FileUtils.clearDirectory(spoolerDir);
    }

    /**
     * Crash records are reset first. Then databases, prefixed files, preferences, spooler and logs
     * are removed in that order.
     */
    public void clearAll() {
        resetCrashes();
        deleteDatabases();
        deleteSafeModeFiles();
        deletePreferences();
        deleteSpooler();
        deleteLogs();
    }

    public void resetCrashes() {
        V3DACRA.resetCrashes();
    }

    /**
     * Databases that do not exist are skipped; a failed delete falls back to deleteOnExit.
     */
    private void deleteDatabaseFile(@NonNull String name) {

        File db = getDatabasePath(name);

        if(db != null) {
            if (db.exists() && !db.delete()) {
                db.deleteOnExit();
            }
        }
    }
}
