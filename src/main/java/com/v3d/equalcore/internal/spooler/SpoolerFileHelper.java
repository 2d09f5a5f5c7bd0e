package com.v3d.equalcore.internal.spooler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import java.io.File;
import java.io.IOException;

/**
 * Parses spooler file names by turning dots into underscores and splitting on underscores.
 * base_123_456.kpi gives the parts base, 123, 456 and kpi; its retry form base_123_456_retry_2.kpi
 * adds retry and 2 before kpi.
 */
class SpoolerFileHelper {
    File renameFile(File oldFile, File newFile) throws IOException {
        // An existing target is never overwritten; the rename fails instead.
        if (newFile.exists()) {
            throw new IOException("Can't rename file " + oldFile.getAbsolutePath() + " to " + newFile + ", the file " + newFile.getAbsolutePath() + " already exist.");
        }
        if (!oldFile.renameTo(newFile)) {
            throw new IOException("Can't rename file " + oldFile.getAbsolutePath() + " to " + newFile.getAbsolutePath());
        }
        return newFile;
    }


    /**
     * Return the first part of the spooler file name
     *
     * @return file name prefix
     */
    public String getFilePrefix(@NonNull File spoolerFile) {
        // Everything before the first underscore or dot.
        String fileName = spoolerFile.getName().replace(".", "_");
        String[] nameParts = fileName.split("_");
        return nameParts[0];
    }

    /**
     * @param file spooler file
     * @return extension of the file, null if the name has too few parts
     */
    @Nullable
    String getFileExtension(@NonNull File file) {
        String fileName = file.getName().replace(".", "_");
        String[] nameParts = fileName.split("_");

        String fileExtension = null;
        // Any occurrence of "retry" in the name selects the retry layout, where the extension is
        // part 5.
        if (fileName.contains("retry")) {
            if (nameParts.length > 5) {
                fileExtension = nameParts[5];
            }
        } else {
            if (nameParts.length > 3) {
                fileExtension = nameParts[3];
            }
        }

        return fileExtension;
    }

    /**
     * Return the retry count from the file name.
     *
     * @param file file to read retry count from
     * @return 0 if file was not retried yet, otherwise actual retry count
     */
    int getRetryCount(@NonNull File file) {
        String[] fileNameParts = file.getName().replace(".", "_").split("_");
        int retryCount = 0;
        // File on retry contains a 'retry'
        if (file.getName().contains("retry")) {
            // If there is a part 4 to the file name, the retry count nb is part 4
            if (fileNameParts.length > 4) {
                // A non-numeric part 4 throws NumberFormatException to the caller.
                retryCount = Integer.parseInt(fileNameParts[4]);
            }
        }
        return retryCount;
    }

    /**
     * Extract file timestamp from file name.
     *
     * @param file spooler file
     * @return file timestamp
     */
    long getFileTimestamp(@NonNull File file) {
        String[] nameParts = file.getName().replace(".", "_").split("_");
        // When present, part 1 must parse as a long or NumberFormatException is thrown. A name
        // with one part gives 0.
        return nameParts.length > 1 ? Long.parseLong(nameParts[1]) : 0;
    }

    /**
     * Extract the timestamp found in the third-to-last part of the file name.
     *
     * @param file Spooler file
     * @return The timestamp, 0 if it can't be parsed.
     */
    long getTimestampAtEnd(@NonNull File file) {
        String fileName = file.getName().replace(".", "_");
        String[] nameParts = fileName.split("_");
        long timestamp = 0;
        try {
            // For base_123_456.kpi the third-to-last part is 123. A part that is not a number, or
            // a name that is too short, yields 0 with a warning.
            timestamp = Long.parseLong(nameParts[nameParts.length - 3]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            EQLog.w("V3D-EQ-SPOOLER", "Failed to parse file timestamp from : " + fileName + " for reason : " + e.getMessage());
        }

        return timestamp;
    }

    /**
     * Returns the first two parts of the file name.
     *
     * @param kpiFile KPI file to extract the file ID from
     * @return the file ID
     */
    String getFileIdPrefix(@NonNull File kpiFile) {
        // Parse the file name to extract the file ID
        String[] fileNameParts = kpiFile.getName().replace(".", "_").split("_");
        // Throws ArrayIndexOutOfBoundsException for a name without any underscore or dot.
        return fileNameParts[0] + "_" + fileNameParts[1];
    }

    /**
     * Build the file name for the next retry of a spooler file
     *
     * @param spoolerFile the spooler file to build a retry name from
     * @return file name with the incremented retry count
     */
    String buildRetryName(@NonNull File spoolerFile) {

        // base_123_456.kpi becomes base_123_456_retry_1.kpi, and base_123_456_retry_1.kpi becomes
        // base_123_456_retry_2.kpi. Parts 0 to 2 are kept, so the timestamp in part 1 survives
        // retries.
        int newRetryCount = getRetryCount(spoolerFile) + 1;
        String fileName = spoolerFile.getName().replace(".", "_");
        String[] nameParts = fileName.split("_");

        StringBuilder newFileName = new StringBuilder();
        newFileName.append(nameParts[0]);
        newFileName.append("_");
        newFileName.append(nameParts[1]);
        newFileName.append("_");
        newFileName.append(nameParts[2]);
        newFileName.append("_");
        if (fileName.contains("retry")) {
            if (nameParts.length > 3) {
                newFileName.append(nameParts[3]);
                newFileName.append("_");
            }
            newFileName.append(newRetryCount);
            newFileName.append(".");
            newFileName.append(nameParts[5]);
        } else {
            newFileName.append("retry");
            newFileName.append("_");
            newFileName.append(newRetryCount);
            newFileName.append(".");
            newFileName.append(nameParts[3]);
        }

        return newFileName.toString();
    }

    /**
     * Delete the file provided, or mark it for deletion if it can't be deleted instantly.
     *
     * @param file the file to delete
     */
    boolean deleteFile(@NonNull File file) {
        // If immediate deletion fails, the file is only removed when the VM exits, and false is
        // returned.
        boolean deleted = file.delete();

        if (!deleted) {
            // Delete it when the VM exits
            file.deleteOnExit();
            EQLog.v("V3D-EQ-SPOOLER", file.getName() + " will be deleted");
        } else {
            EQLog.v("V3D-EQ-SPOOLER", file.getName() + " is deleted");
        }
        return deleted;
    }


    /**
     * Method to determine if the file is a Spooler file or not.
     * <p>
     * The first part of a Spooler file name is 16 or 32 characters long, the second part is a number,
     * and the name has at least 3 parts.
     *
     * @param fileName the Name of a file
     * @return true if yo're deling with a spooler file
     */
    boolean isSpoolerFileName(@NonNull String fileName) {

        String fileNameStr = fileName.replace(".", "_");
        String[] fileNameParts;

        try {
            fileNameParts = fileNameStr.split("_");
            // So make sure the string length is 16 or 32, if not ==> return false
            String installationID = fileNameParts[0];
            // check the long part
            Long.valueOf(fileNameParts[1]);

            // Part 1 is parsed before the length check, so a non-numeric part 1 returns false
            // through the catch. abcdefghijklmnop_123.kpi passes: a 16-character part 0, a numeric
            // part 1 and three parts.
            int length = installationID.length();
            if ((length != 16 && length != 32) || fileNameParts.length < 3) {
                return false;
            }

        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return false;
        }


        return true;
    }
}
