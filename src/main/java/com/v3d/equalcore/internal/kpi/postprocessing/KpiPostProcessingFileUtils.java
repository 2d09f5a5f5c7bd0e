/*
 * Keeps one tracker file for each KPI waiting for post processing, in a folder under the
 * application's files directory. Callers get a File by name and write the tracker to it
 * themselves, then later read every file back as a decoded PostProcessingTracker paired with its
 * file. The folder is only created when a name is first asked for, so a read before any write
 * finds no folder and returns an empty list.
 */
package com.v3d.equalcore.internal.kpi.postprocessing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.postprocessingkpi.proto.model.PostProcessingTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The tracker files of the KPIs waiting for post processing, one file a KPI in a folder of the
 * application's files.
 */
public class KpiPostProcessingFileUtils {

    private static final String TAG = "V3D-EQ-POST-PROC";

    /** Folder of the tracker files, under the application's files */
    private static final String FOLDER = "kpi_post_processing";

    @NonNull
    private final File mFolder;

    public KpiPostProcessingFileUtils(@NonNull Context context) {
        // Only the path is built here; nothing touches the disk until a method is called.
        mFolder = new File(context.getFilesDir(), FOLDER);
    }

    /**
     * @return the tracker file of this name (the folder is created when missing)
     */
    @NonNull
    public File getPostProcessingFileForName(@NonNull String name) {
        // A failure is only logged and the File is still returned, so the error shows up when the
        // caller writes to it.
        if (!mFolder.exists() && !mFolder.mkdirs()) {
            EQLog.w(TAG, "Can't create " + mFolder);
        }
        return new File(mFolder, name);
    }

    /**
     * Reads every tracker file. A file that can't be read or decoded is deleted and left out.
     */
    @NonNull
    public List<KpiPostProcessingTrackerFile> getPostProcessingTrackerFile() {
        List<KpiPostProcessingTrackerFile> trackers = new ArrayList<>();
        // listFiles returns null when the folder does not exist or can't be listed, for example
        // before the first getPostProcessingFileForName call.
        File[] files = mFolder.listFiles();
        if (files == null) {
            return trackers;
        }
        for (File file : files) {
            try (FileInputStream inputStream = new FileInputStream(file)) {
                // The decoder needs the complete message, so the whole file is read into a buffer
                // the size of its length.
                byte[] bytes = new byte[(int) file.length()];
                int read = 0;
                // A single read may return fewer bytes than asked for, so this loops until the
                // buffer is full. At end of stream it stops and leaves the rest of the buffer
                // zero-filled.
                while (read < bytes.length) {
                    int count = inputStream.read(bytes, read, bytes.length - read);
                    if (count < 0) {
                        break;
                    }
                    read += count;
                }
                // A decode failure surfaces as an IOException or a runtime exception, and both are
                // caught below.
                trackers.add(new KpiPostProcessingTrackerFile(file, PostProcessingTracker.ADAPTER.decode(bytes)));
            } catch (IOException | RuntimeException e) {
                EQLog.w(TAG, "Invalid tracker file " + file + ": " + e);
                // Deleting stops a corrupt file from failing again on every later read. If the
                // delete fails, the file stays and is logged again on the next read.
                if (!file.delete()) {
                    EQLog.w(TAG, "Can't delete " + file);
                }
            }
        }
        return trackers;
    }
}
