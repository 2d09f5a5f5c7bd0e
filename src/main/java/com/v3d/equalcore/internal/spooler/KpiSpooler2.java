/*
 * Moves spooled kpi files from a spool folder into an outbox as bundled protobuf files, and
 * reports on spool size and outbox age. moveSpoolFileToOutbox lists up to 100 .kpi files, ordered
 * by the timestamp FileSorter extracts, and has a KpiFileReader decode and stamp them. It writes
 * them as one KpiBundle file in the outbox, records their count in the PendingKpiStore and deletes
 * the sources, then relists until no .kpi files remain. Two spool folders, spooler and
 * spoolerOnAppCare, share this path, and the outbox lives inside the spooler folder.
 */
package com.v3d.equalcore.internal.spooler;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.v3d.android.library.core.anonymous.KpiAnonymousFilter;
import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.agent.ClusterIdManager;
import com.v3d.equalcore.internal.license.LicenseManager;
import com.v3d.equalcore.internal.utils.FileUtils;

import fr.v3d.model.proto.Kpi;
import fr.v3d.model.proto.KpiBundle;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KpiSpooler2 extends ContextWrapper {

    @NonNull
    private final ClusterIdManager agent;

    @NonNull
    private final LicenseManager identity;

    @NonNull
    private final PendingKpiStore pendingKpis;

    @NonNull
    private final KpiAnonymousFilter anonymousFilter;

    public KpiSpooler2(@NonNull Context base, @NonNull ClusterIdManager clusterIdManager, @NonNull LicenseManager licenseManager, @NonNull PendingKpiStore pendingKpis, @NonNull KpiAnonymousFilter anonymousFilter) {
        super(base);

        this.agent = clusterIdManager;
        this.identity = licenseManager;
        this.pendingKpis = pendingKpis;
        this.anonymousFilter = anonymousFilter;
    }

    /**
     * Null or missing entries are skipped; a failed delete is logged with the file's permissions
     * and sizes, and the file is then scheduled with deleteOnExit.
     */
    private void deleteFiles(@NonNull List<File> files) {
        EQLog.v("ACME-EQ-SPOOLER", "Delete : " + files.size() + " Kpis files");

        for (File file : files) {
            if (file != null && file.exists() && !file.delete()) {
                EQLog.e("ACME-EQ-SPOOLER", "Failed to delete kpi file " + file.getName());
                EQLog.w("ACME-EQ-SPOOLER", "More Info " +
                        "[can execute =  " + file.canExecute() +
                        ", can read = " + file.canRead() +
                        ", can write = " + file.canWrite() +
                        ", can read = " + file.canRead() +
                        ", get free space = " + file.getFreeSpace() +
                        ", get total space = " + file.getTotalSpace() +
                        ", length = " + file.length() +
                        ", absolute file = " + file.getAbsoluteFile()
                );
                file.deleteOnExit();
            }
        }
    }

    /**
     * Lists the first kpi files of the given spooler folder.
     *
     * @return at most 100 sorted kpi files
     */
    @NonNull
    private List<File> listSpoolFiles(@NonNull File spoolerFolder) {
        // listFiles returns null when the folder is missing or unreadable; sortAndLimit turns that
        // into an empty list, which ends the move loop at once.
        return sortAndLimit(spoolerFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".kpi");
            }
        }), 100);
    }

    private void moveSpoolFileToOutbox(@NonNull File spoolerFolder) {

        EQLog.v("ACME-EQ-SPOOLER", "moveSpoolFileToOutbox(" + spoolerFolder+")");

        List<File> candidateFiles = listSpoolFiles(spoolerFolder);

        String spoolerId = this.identity.getCurrentIdentity().getDqaId();
        String clusterId = this.agent.getClusterId();
        // The group id is passed as null, so bundles built here never carry a group id.
        KpiFileReader reader = new KpiFileReader(this, spoolerId, clusterId, null, anonymousFilter);

        // Each pass works on a fresh listing, so files the reader left out (unreadable ones, or
        // those after a boot kpi) come back in a later batch.
        while (candidateFiles.size() > 0) {

            EQLog.v("ACME-EQ-SPOOLER", "Got the : " + candidateFiles.size() + " first kpi to move to outbox");

            Pair<List<Kpi>, List<File>> all = reader.readKpis(candidateFiles);
            // An empty file list means nothing decoded or there is no spooler id; the else branch
            // then deletes the whole batch so the next listing returns other files.
            if (all.first != null && all.second != null && all.second.size() > 0) {

                // Millisecond time plus nanoTime keeps names distinct between passes, for example
                // id_1000_2000.proto.
                String groupFileName =  spoolerId + "_" + System.currentTimeMillis() + "_" + System.nanoTime();
                String groupFileNameWithExtension = groupFileName + ".proto";
                File groupKpiFile = new File(getOutboxFolder(), groupFileNameWithExtension);

                //Bundle the kpis
                KpiBundle kpiBundle = new KpiBundle(all.first);

                //Update the pending kpis store
                pendingKpis.putCount(groupFileNameWithExtension, all.second.size());

                try {
                    // Sources are deleted only after the bundle bytes were appended, so a failed
                    // write keeps them in the spool.
                    FileUtils.appendBytes(groupKpiFile, kpiBundle.encode());
                    deleteFiles(all.second);
                } catch (IOException e) {
                    EQLog.e("ACME-EQ-SPOOLER", "Failed writing Kpi file (" + e + ")");
                    // The files were kept, listing them again would loop forever
                    return;
                }

            }
            else{
                deleteFiles(candidateFiles);
            }

            candidateFiles = listSpoolFiles(spoolerFolder);
        }
    }

    /**
     * @return the estimated actual size of the kpis in disk
     */
    public long getSpoolsSize() {
        // Only the direct entries of both spool folders are summed, so the contents of the outbox
        // subfolder are not counted.
        long size = getFolderSize(getSpoolerFolder()) + getFolderSize(getSpoolOnAppCareFolder());
        EQLog.v("ACME-EQ-SPOOLER", "Get spools folders size (" + size + " bytes)");
        return size;
    }

    @NonNull
    PendingKpiStore getPendingKpis() {
        return pendingKpis;
    }

    public void moveSpoolerFilesToOutbox() {
        moveSpoolFileToOutbox(getSpoolerFolder());
    }

    public void moveSpoolOnAppCareToOutbox() {
        moveSpoolFileToOutbox(getSpoolOnAppCareFolder());
    }

    @NonNull
    public File getSpoolerFolder() {
        // Same path as the static getSpoolerFolder(Context).
        return new File(getFilesDir() + "/spooler");
    }

    @NonNull
    public File getSpoolOnAppCareFolder() {
        return new File(getFilesDir() + "/spoolerOnAppCare");
    }

    /**
     * Sort an array of files to a list ordered by ascending timestamp
     *
     * @param allFiles the array to sort
     * @param max      the maximum number of item that can be returned.
     * @return the list of files ordered by ascending timestamp
     */
    @NonNull
    List<File> sortAndLimit(@Nullable File[] allFiles, int max) {

        // For example, 150 files with max 100 give the 100 earliest, and exactly 100 files also
        // take the copy branch. The copy is resizable, unlike the sorter's fixed-size list that is
        // backed by the array.
        if (allFiles != null) {
            List<File> sortedFiles = new FileSorter().sortByModified(allFiles);

            if (sortedFiles.size() >= max) {
                return new ArrayList<>(sortedFiles.subList(0, max));
            }

            return sortedFiles;
        }

        return new ArrayList<>();
    }

    @NonNull
    public File getOutboxFolder() {
        return new File(getSpoolerFolder() + "/outbox");
    }

    /**
     * Returns true if the outbox has files older than given number fo days
     *
     * @param nbDaysLimit the number of days for oldest  file date limit
     * @return true if there is a file older than nbDays otherwise false
     */
    public boolean hasFilesOlderThan(int nbDaysLimit) {
        File spoolOutBox = getOutboxFolder();

        // The 24L factors make the product long, so large day counts do not overflow int; a limit
        // of 2 days subtracts 172,800,000 ms.
        long availabilityTimestamp = System.currentTimeMillis() - nbDaysLimit * 24L * 60L * 60L * 1000L;
        EQLog.v("ACME-EQ-SPOOLER", "availabilityTimestamp : " + availabilityTimestamp);

        if (spoolOutBox.exists()) {
            File[] files = spoolOutBox.listFiles();

            if (files != null) {
                for (File file : files) {

                    // Directories are ignored, and the first file at or before the cutoff ends the
                    // scan with true.
                    if (!file.isDirectory() && file.lastModified() <= availabilityTimestamp) {
                        EQLog.v("ACME-EQ-SPOOLER", "file.lastModified() : " + file.lastModified());
                        return true;
                    }
                }
            } else {
                EQLog.d("ACME-EQ-SPOOLER", "spoolOutBox is empty");
            }
        } else {
            EQLog.d("ACME-EQ-SPOOLER", "SpoolBox folder not found");
        }

        return false;
    }

    /**
     * Get the folder size in bytes
     *
     * @param folder folder
     * @return size
     */
    private long getFolderSize(@NonNull File folder) {

        long size = 0;

        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Entries are not recursed into; a subdirectory adds only its own File.length
                // value.
                size += file.length();
            }
        }

        EQLog.v("ACME-EQ-SPOOLER", "Get " + folder.getName() + " size (" + size + " bytes)");

        return size;
    }

    /**
     * @return the default spooler folder for EQ
     */
    @NonNull
    public static File getSpoolerFolder(@NonNull Context context) {
        // Same path as the instance getSpoolerFolder, but usable without a KpiSpooler2.
        return new File(context.getFilesDir() + "/spooler");
    }

}
