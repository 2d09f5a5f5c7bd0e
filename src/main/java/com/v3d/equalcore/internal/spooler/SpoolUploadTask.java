/*
 * Uploads every spooled file in one pass, reporting the total on a callback looper. run() lists
 * the files in spoolDir that are spooler files with the given extension and hands them to
 * uploadFiles(). uploadFiles() then reports either the bytes sent or a technical error through
 * SpoolSendHandler. For each file, in retry-first order, uploadBatch() runs the post-processor
 * chain, builds a KpiUploadRequest and uploads it, then lets SpoolerResponseHandler judge the
 * response or the failure. Intermediate files are deleted after the loop.
 */
package com.v3d.equalcore.internal.spooler;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.webservice.WebServiceResponse;
import com.v3d.equalcore.internal.webservice.endpoint.KpiUploader;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.postprocessing.PostProcessedFile;
import com.v3d.equalcore.internal.postprocessing.PostProcessorChain;
import com.v3d.equalcore.internal.postprocessing.selection.FormatSelector;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;
import java.util.Locale;

/**
 * The loader loop the "spool" directory looking every file with matching
 * extension. It builds the upload request and then sends it to the server.
 */
public class SpoolUploadTask implements Runnable {

    /**
     * Every collaborator is fixed at construction, so one task instance always uploads the same
     * directory with the same uploader and chain.
     */
    @NonNull private final FileSorter fileSorter;
    @NonNull private final KpiUploader uploader;
    @NonNull private final String extension;
    @NonNull private final PostProcessorChain spoolSession;
    @NonNull private final FormatSelector recordFactory;
    @NonNull private final SpoolerResponseHandler metadataBuilder;

    @NonNull private final File spoolDir;
    @NonNull private final SpoolSendHandler callbackHandler;

    /**
     * Public constructor that wraps the listener in a SpoolSendHandler on callbackLooper. It also
     * creates a default FileSorter and a SpoolerResponseHandler bound to the given spooler.
     */
    public SpoolUploadTask(@NonNull SpoolSentListener callback,
                           @NonNull KpiUploader uploader,
                           @NonNull File spoolDir,
                           @NonNull PostProcessorChain spoolSession,
                           @NonNull FormatSelector recordFactory,
                           @NonNull String extension,
                           @NonNull Looper callbackLooper,
                           @NonNull KpiSpooler2 spooler) {

        this(new SpoolSendHandler(callback, callbackLooper),
                uploader,
                spoolDir,
                spoolSession,
                recordFactory,
                extension,
                new FileSorter(),
                new SpoolerResponseHandler(spooler));
    }

    /**
     * Lets tests inject the handler, sorter and response handler directly.
     */
    @VisibleForTesting
    SpoolUploadTask(@NonNull SpoolSendHandler callbackHandler,  // NOSONAR
                    @NonNull KpiUploader uploader,
                    @NonNull File spoolDir,
                    @NonNull PostProcessorChain spoolSession,
                    @NonNull FormatSelector recordFactory,
                    @NonNull String extension,
                    @NonNull FileSorter fileSorter,
                    @NonNull SpoolerResponseHandler metadataBuilder) {

        this.callbackHandler = callbackHandler;
        this.uploader = uploader;
        this.spoolDir = spoolDir;
        this.spoolSession = spoolSession;
        this.recordFactory = recordFactory;
        this.extension = extension;
        this.fileSorter = fileSorter;
        this.metadataBuilder = metadataBuilder;
    }

    /**
     * File.listFiles() returns null when spoolDir is not a readable directory, and uploadFiles()
     * treats that like an empty list.
     */
    private File[] listSpoolFiles(@NonNull final SpoolerFileHelper sp, @NonNull final String extension) {
        return spoolDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return matchesFilter(sp, extension, name);
            }
        });
    }

    /**
     * The name is lowercased with the default locale before the suffix test, but the extension is
     * used as given. With extension "kpi", a spooler file named "X.KPI" matches, while the
     * extension "KPI" would match nothing.
     */
    boolean matchesFilter(@NonNull SpoolerFileHelper sp, @NonNull String extension, String name) {
        return sp.isSpoolerFileName(name) &&
                name.toLowerCase(Locale.getDefault()).endsWith("." + extension);
    }

    /**
     * A null or empty list still reports success with 0 bytes. Only EQTechnicalException becomes
     * notifyError(), so exactly one notification is posted for each normal return.
     */
    void uploadFiles(@NonNull File spoolFolder, @NonNull SpoolSendHandler callback, @NonNull KpiUploader uploader, @Nullable File[] files) {
        try {
            long byteCount;

            if (files != null && files.length > 0)
                byteCount = uploadBatch(spoolFolder, uploader, files);
            else
                byteCount = 0L;

            callback.notifySent(byteCount);
        } catch (EQTechnicalException e) {
            callback.notifyError(e);
        }
    }

    /**
     * Upload a list of files.
     *
     * @param files List of file to upload
     * @return byte count sent
     * @throws EQTechnicalException Throwable on problem send
     */
    long uploadBatch(File spoolFolder, KpiUploader uploader, File[] files) throws EQTechnicalException {
        // A null array means the directory could not be listed, which is reported as error 6001.
        if (files == null) {
            throw new EQTechnicalException(6001,
                    "Failed to access data folder");
        }

        boolean hasError = false;
        long byteCount = 0L;

        // Files marked for retry are handled before the rest, so they are the first to reach the
        // server.
        List<File> sortedFiles = fileSorter.sortRetryFirst(files);
        for (File dataFile : sortedFiles) {
            try {
                // Each file is first turned into a post-processed entry. That entry, and not
                // dataFile, is what gets sent, and its length is what is counted.
                PostProcessedFile entry = spoolSession.process(spoolFolder, dataFile);

                KpiUploader.KpiUploadRequest kpiUploadRequest = toUploadRequest(entry);
                WebServiceResponse response = uploader.upload(kpiUploadRequest);

                // The response handler decides what happens to dataFile and whether the loop goes
                // on. Bytes are added even when the server response is not a success.
                SendResult result = metadataBuilder.handleResponse(response, dataFile);
                byteCount += entry.file.length();

                // The loop moves to the next file only when the SendResult says retry later. Any
                // other result ends the batch here.
                if (!result.getRetryLater()) break;

            } catch (final Exception e) {
                EQLog.d("V3D-EQ-SPOOLER", e.toString());
                hasError = true;
                SendResult result = metadataBuilder.handleError(e, dataFile);
                if (!result.getRetryLater()) break;
            } finally {
                // Runs after every file on both paths, so chain state never carries over to the
                // next file.
                spoolSession.cleanup();
            }
        }

        // Runs whatever the loop's outcome. Any name in spoolDir ending in one of these strings is
        // removed, with no dot needed, so both "a.lz4" and "blz4" go.
        deleteSpoolFiles(spoolDir, "base64", "kpi", "lz4");

        // A batch fails only when something went wrong and nothing was counted. For example, two
        // files failing and none sent throws 5000, while one file sent at 2048 bytes and one
        // failing returns 2048.
        if (hasError && 0 == byteCount) {
            throw new EQTechnicalException(5000, "Failed to send data");
        }

        return byteCount;
    }

    KpiUploader.KpiUploadRequest toUploadRequest(@NonNull PostProcessedFile entry) {

        KpiUploader.KpiUploadRequest kpiUploadRequest = new KpiUploader.KpiUploadRequest();
        // The file ID is taken from the processed file's name prefix, and the format is chosen by
        // the FormatSelector for this entry.
        kpiUploadRequest.setFile(entry.file).setFileId(new SpoolerFileHelper().getFileIdPrefix(entry.file)).setFormat(recordFactory.getFormat(entry));

        // Hash, IV and size are set together or not at all. An entry with an empty hash is sent
        // without any of the three.
        if (isValidEntry(entry)) {
            kpiUploadRequest.setHash(entry.hash);
            kpiUploadRequest.setIv(entry.iv);
            kpiUploadRequest.setSize(entry.size);
        }
        return kpiUploadRequest;
    }

    /**
     * Matches by plain endsWith(), case-sensitive and without a leading dot.
     */
    private class SuffixFilter implements FilenameFilter
    {
        private String[] suffixes;
        SuffixFilter(String... suffixes)
        {
            this.suffixes = suffixes;
        }

        @Override
        public boolean accept(File dir, String name)
        {
            for(String suffix : suffixes)
            {
                if (name.endsWith(suffix))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A null listing is skipped. A file that cannot be deleted is only logged and does not stop
     * the others or fail the batch.
     */
    private void deleteSpoolFiles(@NonNull File spoolFolder, @NonNull String... suffixes) {
        File[] files = spoolFolder.listFiles(new SuffixFilter(suffixes));

        if (null != files) {
            for (File file : files) {
                if (!file.delete()) {
                    EQLog.d("V3D-EQ-SPOOLER", "File " + file.getName() + " can't be deleted");
                }
            }
        }
    }

    /**
     * All three values must be present. For example, a hash "" or a size of 0 makes the entry
     * invalid.
     */
    private boolean isValidEntry(@NonNull PostProcessedFile entry) {
        return  entry.hash != null &&
                entry.hash.length() > 0 &&
                entry.iv != null &&
                entry.iv.length() > 0 &&
                entry.size > 0L;
    }

    /**
     * Runs the whole pass on the current thread and renames that thread with the current time. The
     * result still reaches the listener on callbackLooper.
     */
    @Override
    public void run() {

        Thread.currentThread().setName("ASYNCTASK_SpoolerLoader_"+System.currentTimeMillis());

        // The list, upload and notify sequence is timed under the label "EQSpoolerLoader::run()".
        // The lambda returns null because it produces no value.
        EQLog.benchmark("EQSpoolerLoader::run()", ()->{
            uploadFiles(spoolDir, callbackHandler, uploader, listSpoolFiles(new SpoolerFileHelper(), extension));
            return null;
        });
    }
}
