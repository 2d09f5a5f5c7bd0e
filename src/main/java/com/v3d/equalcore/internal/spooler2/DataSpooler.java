package com.v3d.equalcore.internal.spooler2;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.spooler.SpoolSendResultListener;
import com.v3d.equalcore.internal.spooler.SpoolSentListener;
import com.v3d.equalcore.internal.spooler.SpoolUploadTask;
import com.v3d.equalcore.internal.spooler.KpiSpooler2;
import com.v3d.equalcore.internal.postprocessing.PostProcessorChain;
import com.v3d.equalcore.internal.postprocessing.selection.CsvFormatSelector;
import com.v3d.equalcore.internal.postprocessing.selection.EncryptedProcessorFactory;
import com.v3d.equalcore.internal.postprocessing.selection.FullProcessorFactory;
import com.v3d.equalcore.internal.postprocessing.selection.ProtobufFormatSelector;
import com.v3d.equalcore.internal.webservice.endpoint.KpiUploader;
import com.v3d.equalcore.internal.exception.EQTechnicalException;
import com.v3d.equalcore.internal.scenario.criteria.NetworkCriterion;
import com.v3d.equalcore.internal.utils.DeviceUtils;
import com.v3d.equalcore.internal.utils.concurrent.AsyncTask2;
import com.v3d.equalcore.internal.utils.concurrent.TaskExecutor;
import com.v3d.equalcore.internal.api.ManagerRegistry;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Future;

/**
 * Hands over data from {@link KpiSpooler2} to the server via {@link KpiUploader}
 *
 */
public class DataSpooler extends ContextWrapper {

  private static final String LOG_TAG = "V3D-EQ-SPOOLER";
  @NonNull
  private final TaskExecutor executor;
  @Nullable
  private final KpiUploader endpoint;
  @NonNull
  private final NetworkCriterion config;
  @NonNull
  private final KpiSpooler2 storage;
  @NonNull
  private final ManagerRegistry licenseManager;
  private final boolean compressEnabled;
  private final boolean encryptEnabled;
  @NonNull
  private final Looper looper;

  public DataSpooler(@NonNull Context context, @NonNull TaskExecutor executor, @Nullable KpiUploader endpoint,
      @NonNull NetworkCriterion config, @NonNull KpiSpooler2 storage,
      @NonNull ManagerRegistry licenseManager, boolean compressEnabled, boolean encryptEnabled, @NonNull Looper looper) {
    super(context);
    this.executor = executor;
    this.endpoint = endpoint;
    this.config = config;
    this.storage = storage;
    this.licenseManager = licenseManager;
    this.compressEnabled = compressEnabled;
    this.encryptEnabled = encryptEnabled;
    this.looper = looper;
  }

  /**
   * Is the used space of the spool relative to the overall space on the phone exceeding the
   * configured threshold?
   *
   * @return <emphasis>true</emphasis> if (maxSizeRelative <= percent_of_spool)
   */
  private boolean isRelativeSizeExceeded() {
    // A value of 0 or less turns the relative limit off. Otherwise it is a percentage, and
    // reaching it exactly counts as exceeded.
    long maxSizeRelative = config.getCount();
    EQLog.v(LOG_TAG, "maxSizeRelative = " + maxSizeRelative + "%");
    return maxSizeRelative > 0 && maxSizeRelative <= getSpoolUsagePercent();
  }

  /**
   * Logs the sizes of the spool folders and trims the spoolOnAppCare and outbox folders
   *
   */
  private Object logSizesAndFlush() {
    // Logs the sizes first, then trims the app-care folder before the outbox. The spooler folder
    // is logged but never trimmed here. The return value is always null.
    EQLog.v(LOG_TAG, "Size of all files in all spooler folders: " + storage.getSpoolsSize() + " bytes");
    EQLog.v(LOG_TAG, "Size of all files in outbox folder: " + storage.getOutboxFolder().length() + " bytes");
    EQLog.v(LOG_TAG, "Size of all files in spooler folder: " + storage.getSpoolerFolder().length() + " bytes");
    EQLog.v(LOG_TAG, "Size of all files in spoolerOnAppCare folder: " + storage.getSpoolOnAppCareFolder().length() + " bytes");

    trimFolder(storage.getSpoolOnAppCareFolder());
    trimFolder(storage.getOutboxFolder());

    return null;
  }

  private void onAttemptReturned() {
    EQLog.d(LOG_TAG, "spoolerAttemptReturned()");
    // This runs after every proto send attempt, on success and on error, so the size limit is
    // checked even when nothing was uploaded.
    if (isSizeLimitReached()) {
      EQLog.d(LOG_TAG, "Spooler Size Limit Reached()");
      deleteSpoolerFiles(100);
    }
  }

  /**
   * Returns the percent of spool usage on the phone
   *
   * @return the spool size in percent of the device storage
   */
  private int getSpoolUsagePercent() {
    // Bytes are divided by 1000 and truncated, so 1,999 bytes gives 1 kbyte.
    long spoolSize = storage.getSpoolsSize() / 1000; // in kbytes
    EQLog.v(LOG_TAG, "Spool size = " + spoolSize + " kbytes");

    long totalDeviceStorage = (long) DeviceUtils.getInternalSize(); // In kbytes

    int spoolQuota = 0;
    // Guards against division by zero. When no space is reported, usage is 0% and the relative
    // limit never triggers. Example: a 5,000 kbyte spool against 200,000 kbytes gives 2%.
    if (totalDeviceStorage > 0)
      spoolQuota = (int) (spoolSize * 100 / totalDeviceStorage);
    EQLog.v(LOG_TAG, "totalDeviceStorage = " + totalDeviceStorage + " kbytes");
    EQLog.v(LOG_TAG, "percent = " + spoolQuota + "%");
    return spoolQuota;
  }

  /**
   * Is the used space of the spool on the phone exceeding the configured absolute or relative threshold?
   *
   * @return <emphasis>true</emphasis> if one of the thresholds is exceeded
   */
  private boolean isSizeLimitReached() {
    // The absolute check runs first. The relative check only runs when the absolute limit is not
    // reached.
    return isAbsoluteSizeExceeded() || isRelativeSizeExceeded();
  }

  /**
   * Is the used space of the spool on the phone exceeding the configured threshold?
   *
   * @return <emphasis>true</emphasis> if (maxSizeAbsolute <= sizeOfSpool)
   */
  private boolean isAbsoluteSizeExceeded() {
    long spoolSize = storage.getSpoolsSize() / 1000; // in kbytes

    // Compared as is against the spool size in kbytes. A value of 0 or less turns this limit off.
    long maxSizeAbsoluteMB = config.getThresholdLevel();

    long maxSizeAbsolute = maxSizeAbsoluteMB;

    EQLog.v(LOG_TAG, "Spool size = " + spoolSize + " kbytes" + " | maxSizeAbsolute = " + maxSizeAbsolute + " kbytes");
    return maxSizeAbsolute > 0 && maxSizeAbsolute <= spoolSize;
  }

  /**
   * Schedules the spooling: moves the spool files to the outbox, deletes expired files
   * and sends the CSV and proto KPIs
   *
   * @param listener notified of the result of the proto KPIs sending
   * @return the scheduled task
   */
  @NonNull
  public Future<?> scheduleSpooling(@Nullable final SpoolSendResultListener listener) {
    // Schedule data sendings
    return executor.submit(new AsyncTask2() {

      @Override
      public void run() {


        // Move old spool files to spool outbox
        storage.moveSpoolerFilesToOutbox();

        // Files are moved into the outbox before the expiry check and the uploads, so both act on
        // the outbox. App-care files join only while the license is active.
        if (licenseManager.getAgentInfoManager().isLicenseActive()) {
          // Move old spool files to spool outbox too
          storage.moveSpoolOnAppCareToOutbox();
        }

        // Do we have to wipe the spooler because its content is too old?
        checkDateLimit();

        // Cancellation is only checked before each upload. Once started, the moves and the date
        // cleanup always run.
        if (!isCancelled()) {
          sendCsvKpis();
        }

        if (!isCancelled()) {
          sendProtoKpis(listener);
        }

      }
    }, new TaskExecutor.TaskCallback() {
      // Exceptions from the task reach the listener as a technical error with code 0, so the
      // listener still learns of the failure.
      @Override
      public void onError(final Exception e) {
        EQLog.w(LOG_TAG, " task execution failed for reason : " + e);
        if (listener != null) {
          listener.onTechnicalError(new EQTechnicalException(0, e.getMessage()));
        }
      }
    });
  }

  /**
   * Compares two files by their last modify date
   *
   * @param f1 first element
   * @param f2 second element
   * @return -1, 1 or 0 when the first file is older, newer or as old as the second
   */
  static int compareByLastModified(final File f1, final File f2) {
    // A file that does not exist reads as 0 and therefore sorts as the oldest.
    if (f1.lastModified() < f2.lastModified())
      return -1;
    else if (f1.lastModified() > f2.lastModified())
      return 1;
    else
      return 0;
  }

  /**
   * Deletes the spooler files
   *
   * @param type 100 when the size limit is reached, 101 when the date limit is reached
   */
  private void deleteSpoolerFiles(final int type) {
    EQLog.d(LOG_TAG, "deleteOldestSpoolerFiles()");

    // Any other type value is silently ignored.
    switch (type) {
      case 100:
        EQLog.d(LOG_TAG, "Spooler Size threshold is reached");
        // Size trimming covers only the app-care folder and the outbox.
        flushOldestSpoolFiles();
        break;
      case 101:
        EQLog.d(LOG_TAG, "Spooler Date threshold is reached");
        deleteOldestDayFiles(storage.getSpoolOnAppCareFolder());
        deleteOldestDayFiles(storage.getOutboxFolder());
        break;

    }
  }

  /**
   * Check if oldest files should be deleted depending on the number of days
   */
  private void checkDateLimit() {
    EQLog.d(LOG_TAG, "checkDeleteKpiByDate()");

    // getMaxLevel is the age in days. isOlderThanExpiration uses the same value.
    if (storage.hasFilesOlderThan(config.getMaxLevel())) {
      EQLog.d(LOG_TAG, "Spooler Date Limit Reached()");
      deleteSpoolerFiles(101);
    }
  }

  /**
   * Deletes the files of a folder that are older than the configured number of days
   * @param file the folder
   *
   */
  void deleteOldestDayFiles(@NonNull File file) {

    EQLog.d(LOG_TAG, "removeOldestDaySpoolFile()");

    if (file.exists()) {

      @Nullable
      File[] listFileOutBox = file.listFiles();

      if (listFileOutBox == null || listFileOutBox.length <= 0) {
        EQLog.d(LOG_TAG, "No files found in " + file.getName());
      } else {

        // Each file is judged against the clock at the moment it is checked, not against a fixed
        // start time.
        File[] expiredFiles = file.listFiles(new FileFilter() {

          @Override
          public boolean accept(File pathname) {
            return isOlderThanExpiration(pathname, System.currentTimeMillis());
          }


        });
        if (expiredFiles != null && expiredFiles.length > 0) {
          for (File expiredFile : expiredFiles) {
            // A failed delete is only logged, and the file stays for the next run.
            boolean isFileDeleted = expiredFile.delete();
            EQLog.v(LOG_TAG, "Delete file : " + expiredFile.getName() + " : " + isFileDeleted);
          }
        }
      }
    } else {
      EQLog.d(LOG_TAG, file.getName() + " not found");
    }
  }




  /**
   *  flush Oldest file on Memory Spooler
   */
  private void flushOldestSpoolFiles() {

    EQLog.benchmark("flushOldestSpoolFiles()", this::logSizesAndFlush);
  }
  /** Sends the CSV KPIs of the outbox */
  private void sendCsvKpis() {
    if (endpoint != null) {
      // The CSV chain takes only the compress flag, so encryptEnabled has no effect on it.
      PostProcessorChain postProcessorChain = new PostProcessorChain(new EncryptedProcessorFactory().createProcessors(compressEnabled));
      // This listener ignores both outcomes. After the CSV upload, neither the result listener nor
      // the size check runs.
      new SpoolUploadTask(new SpoolSentListener() {

        @Override
        public void onBytesSent(long byteCount) {
          // Nothing to do here
        }

        @Override
        public void onTechnicalError(EQTechnicalException e) {
          // Nothing to do here
        }
      }, endpoint, storage.getOutboxFolder(), postProcessorChain, new CsvFormatSelector(),"csv", looper, storage).run();
    } else {
      EQLog.w(LOG_TAG, "Can't be send CSV KPIs, endpoint of spooler webservice is null");
    }
  }


  /** Sends the proto KPIs of the outbox */
  private void sendProtoKpis(@Nullable final SpoolSendResultListener listener) {
    if (endpoint != null) {
      PostProcessorChain postProcessorChain = new PostProcessorChain(new FullProcessorFactory().createProcessors(compressEnabled, encryptEnabled));
      // Both callbacks end with onAttemptReturned, so size trimming follows every proto attempt.
      new SpoolUploadTask(new SpoolSentListener() {

        @Override
        public void onBytesSent(long byteCount) {
          EQLog.w(LOG_TAG, "PROTO receiveKpiSent : " + byteCount);

          if (listener != null) {
            // A count of 0 bytes is reported as no data to send, not as success.
            if (byteCount > 0) {
              listener.onSuccess();
            } else {
              //nothing to send
              listener.onNoDataToSend();
            }
          }
          onAttemptReturned();
        }

        @Override
        public void onTechnicalError(EQTechnicalException e) {
          EQLog.w(LOG_TAG, "PROTO receiveError : " + e);
          if (listener != null) {
            listener.onTechnicalError(e);
          }
          onAttemptReturned();
        }
      }, endpoint, storage.getOutboxFolder(), postProcessorChain, new ProtobufFormatSelector(), "proto", looper, storage).run();
    } else {
      EQLog.w(LOG_TAG, "Can't be send Proto KPIs, endpoint of spooler webservice is null");
    }
  }

  /**
   * Deletes the oldest files of the list while the spool size reaches the absolute limit
   *
   * @param files files, oldest first
   * @return the remaining files.
   */
  @NonNull
  ArrayList<File> deleteToAbsoluteLimit(@NonNull final ArrayList<File> files) {
    // Deletes from the head of the list, oldest first, and re-measures the whole spool after each
    // deletion. The list is changed in place and also returned.
    int maxSizeAbsolute = config.getThresholdLevel();
    if (maxSizeAbsolute > 0) {
      while (!files.isEmpty() && storage.getSpoolsSize() / 1000 >= maxSizeAbsolute) {
        File file = files.remove(0);
        if (file.delete()) {
          EQLog.v(LOG_TAG, "Delete file : " + file.getName() + " on folder " + file.getParent());
        }
      }
    }

    return files;
  }

  /**
   * Deletes the oldest files of the list while the spool usage reaches the relative limit
   *
   * @param files files, oldest first
   * @return the remaining files.
   */
  @NonNull
  ArrayList<File> deleteToRelativeLimit(@NonNull final ArrayList<File> files) {
    int maxSizeRelative = config.getCount();
    if (maxSizeRelative > 0) {
      // Usage is recomputed from the spool and device space after every deletion.
      while (!files.isEmpty() && getSpoolUsagePercent() >= maxSizeRelative) {
        File file = files.remove(0);
        if (file.delete()) {
          EQLog.v(LOG_TAG, "Delete file : " + file.getName() + " on folder " + file.getParent());
        }
      }
    }

    return files;
  }

  private void trimFolder(@NonNull File file) {
    if (file.exists()) {
      @Nullable
      File[] fileList = file.listFiles();

      if (fileList != null && fileList.length > 0) {
        // Sorted oldest first so that deletion starts with the oldest files.
        File[] oldToRecentFileOutBoxList = fileList.clone();
        Arrays.sort(oldToRecentFileOutBoxList, FileModifiedComparator.INSTANCE);
        // Only one limit is enforced per folder: the absolute one when it is exceeded, otherwise
        // the relative one. Both checks measure the whole spool, not just this folder.
        final ArrayList<File> arrayList = new ArrayList<>(Arrays.asList(oldToRecentFileOutBoxList));
        // Remove old files
        if (isAbsoluteSizeExceeded()) {
          deleteToAbsoluteLimit(arrayList);
        } else if (isRelativeSizeExceeded()) {
          deleteToRelativeLimit(arrayList);
        }
      } else {
        EQLog.d(LOG_TAG, "No files found in " + file.getName());
      }

    } else {
      EQLog.d(LOG_TAG, file.getName() + " not found");
    }
  }

  protected boolean isOlderThanExpiration(@NonNull File pathname, long now) {
    int expirationTime = config.getMaxLevel();
    // A value of 0 or less means nothing ever expires.
    if (expirationTime > 0) {
      // Days are converted to milliseconds in long arithmetic, so the multiplication cannot
      // overflow int. For example, 7 days is 604,800,000 ms. A file exactly at the boundary counts
      // as expired.
      long expiration = now - expirationTime * 24L * 60L * 60L * 1000L;
      return pathname.lastModified() <= expiration;
    } else {
      EQLog.d(LOG_TAG,"No expiration Time");
      return false;
    }
  }



}
