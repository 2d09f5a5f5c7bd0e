/*
 * Keeps persisted snapshots as one JSON file per subscription id inside a given directory. Save,
 * load and delete each build a JsonFileStore for the file named from the id. Save and load catch
 * any exception and only log it, so callers learn of a failed load only through a null result.
 */
package com.v3d.equalcore.internal.provider.impl.applications.volume.g.d;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.services.netstat.JsonFileStore;

import java.io.File;
import java.io.FilenameFilter;

public class SnapshotStore {

    @NonNull
    private final File directory;

    public SnapshotStore(@NonNull File directory) {

        this.directory = directory;
    }

    @NonNull
    private JsonFileStore<PersistedSnapshot> getFileStore(int subscriptionId) {
        // For example, subscription id 2 maps to com.v3d.equalcore.app_volume_data_2.json, and a
        // second save for the same id targets the same file.
        String fileName = "com.v3d.equalcore.app_volume_data_" + subscriptionId + ".json";
        File dataFile = new File(directory, fileName);

        return new JsonFileStore<>(dataFile);
    }

    public void saveSnapshot(@NonNull PersistedSnapshot persistedSnapshot) {
        EQLog.v("V3D-APP-STATS", "save()");

        try {
            int subscriptionId = persistedSnapshot.getSnapshot().getSubscriptionId();
            getFileStore(subscriptionId).save(persistedSnapshot);
        } catch (Exception e) {
            EQLog.e("V3D-APP-STATS", "Failed to persist app vol data (" + e + ")");
        }
    }

    @Nullable
    public PersistedSnapshot loadSnapshot(int subscriptionId) {
        PersistedSnapshot persistedSnapshot = null;
        try {
            persistedSnapshot = getFileStore(subscriptionId).load(PersistedSnapshot.class);
        } catch (Exception e) {
            EQLog.e("V3D-APP-STATS", "Failed to load app vol persisted data (" + e + ")");
        }
        return persistedSnapshot;
    }

    public void deleteSnapshot(int subscriptionId) {
        if (!getFileStore(subscriptionId).deleteFile()) {
            EQLog.i("V3D-APP-STATS", "Couldn't delete app vol persisted data");
        }
    }

    public void deleteAllSnapshots() {
        // Matches any file whose name contains the prefix, not only the names getFileStore builds.
        // listFiles returns null when the directory is missing or unreadable, hence the check.
        File[] filesToDelete = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains("com.v3d.equalcore.app_volume_data");
            }
        });
        if (filesToDelete != null) {
            for (File fileToDelete : filesToDelete) {
                if (!fileToDelete.delete()) {
                    // A file that cannot be removed now is scheduled for removal when the JVM
                    // exits.
                    fileToDelete.deleteOnExit();
                }
            }
        }
    }
}
