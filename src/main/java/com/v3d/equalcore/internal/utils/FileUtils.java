/*
 * File helpers: filling a file with random bytes of a given size, measuring and emptying directory
 * trees, appending, copying, writing a stream to a file, zipping and stripping extensions. Each
 * method opens and closes its own streams or channels. The one exception is writeStreamToFile,
 * which leaves the input stream it is given for the caller to close. Failures surface as
 * IOException, except that writeStreamToFile reports create or delete failures with false.
 */
package com.v3d.equalcore.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * aFileSize counts thousands of bytes: 100 gives 100000 bytes in "equal-100.upload" under an
     * "equalone" folder of the app files directory, replacing any earlier file of that name.
     */
    public static File createRandomFile(@NonNull final Context aContext, int aFileSize) throws IOException {

        FileOutputStream fileOutputStream = null;

        int size = aFileSize * 1000;

        String fileName = "equal-" + aFileSize + ".upload";

        try {

            File sdCardPath = aContext.getFilesDir();

            if (!sdCardPath.canWrite()) {
                throw new IOException("No SDCARD availabe");
            }

            // A plain file holding the folder name is deleted so the folder can be created in its
            // place.
            File rootDir = new File(sdCardPath, "equalone");
            if (!rootDir.exists()) {
                rootDir.mkdir();
            } else if (!rootDir.isDirectory()) {
                rootDir.delete();
                rootDir.mkdir();
            }

            File file = new File(rootDir, fileName);

            EQLog.i("V3D-EQ-FILE-UTILS", "SDCARD path: " + file);

            if (file.exists()) {

                EQLog.i("V3D-EQ-FILE-UTILS", "file already exist");

                file.delete();
            }

            EQLog.i("V3D-EQ-FILE-UTILS", "Create a new file");

            fileOutputStream = new FileOutputStream(file, false);

            byte[] buffer = new byte[1024 * 64];

            int written = 0;

            final Random random = new Random();

            // Writes whole 64 KiB buffers only while one more still fits: for size 100000 one
            // buffer is written (written 65536), since a second would reach 131072.
            for (; written + buffer.length < size; written = written + buffer.length) {
                random.nextBytes(buffer);
                fileOutputStream.write(buffer);
            }

            // The remainder, 34464 in that example, is written from the current buffer contents;
            // size 0 writes nothing and leaves an empty file.
            int missing = size - written;
            EQLog.v("V3D-EQ-FILE-UTILS", "Want to write " + size + ". Written " + written + ". Missing " + missing);
            fileOutputStream.write(buffer, 0, missing);
            fileOutputStream.flush();
            EQLog.v("V3D-EQ-FILE-UTILS", "" + file.length());

            return file;

        } finally {
            if (fileOutputStream != null) {
                try {

                    fileOutputStream.close();

                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Sums lengths recursively, and each subdirectory adds both its contents and its own length().
     * Null input or an unlistable path gives 0.
     */
    public static long getFolderSize(@Nullable File aFile){
        long size = 0;
        if(aFile != null) {

            File[] files = aFile.listFiles();
            if (files == null) return size;

            for(File file : files) {
                if(file.isDirectory())
                    size += getFolderSize(file);

                size += file.length();
            }
        }
        return size;
    }

    /**
     * Deletes depth first so each directory is empty before its own delete; aDir itself is kept
     * and must be non-null. Delete failures are ignored.
     */
    public static void clearDirectory(File aDir){
        File[] files = aDir.listFiles();
        if (files == null) return;

        for(File file : files) {
            if(file.isDirectory())
                clearDirectory(file);

            file.delete();
        }
    }

    /**
     * Append mode keeps existing content and adds the bytes at the end; a missing file is created
     * by the stream.
     */
    public static void appendBytes(File file, byte[] bytes) throws IOException {

        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(file, true);
            fos.write(bytes);
            fos.flush();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * A missing destination is created and filled; an existing one is deleted, recreated and
     * filled only when overwriteDestFile is true, otherwise it is kept and nothing is copied.
     */
    public static void copyFile(File sourceFile, File destFile, boolean overwriteDestFile) throws IOException {

        if (!destFile.exists()) {
            EQLog.i("V3D-EQ-FILE-UTILS", "DestFile doesn't exist, create it");
            boolean isOk = destFile.createNewFile();
            if (!isOk) {
                throw new IOException("Can't create the file " + destFile);
            }
        }

        else if (overwriteDestFile) {
            boolean isDeleteOk = destFile.delete();
            if (!isDeleteOk) {
                throw new IOException("Can't delete the file " + destFile);
            }

            boolean isCreateFileOk = destFile.createNewFile();
            if (!isCreateFileOk) {
                throw new IOException("Can't create the file " + destFile);
            }
        }

        else {
            EQLog.i("V3D-EQ-FILE-UTILS", "DestFile already exists, keep it");
            return;
        }

        FileChannel channelSource = null;
        FileChannel channelDestination = null;

        try {
            channelSource = new FileInputStream(sourceFile).getChannel();
            channelDestination = new FileOutputStream(destFile).getChannel();

            channelDestination.transferFrom(channelSource, 0, channelSource.size());

        } catch (IOException e) {

            // The destination channel is closed first so the partial file can be deleted before
            // the exception is rethrown.
            if (channelDestination != null) {
                channelDestination.close();
            }
            destFile.delete();

            throw e;

        } finally {

            if (channelSource != null) {
                channelSource.close();
            }
            if (channelDestination != null) {
                channelDestination.close();
            }
        }
    }


    /**
     * An existing file is deleted and recreated by the output stream, so old content never
     * survives. Reading stops when read returns 0 or -1.
     */
    public static boolean writeStreamToFile(InputStream stream, File file) throws IOException {

        if (!file.exists()) {
            boolean isFileCreated = file.createNewFile();
            if (!isFileCreated) {
                return false;
            }
        }

        else {
            boolean isFileDeleted = file.delete();
            if (!isFileDeleted) {
                return false;
            }
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);

            byte[] buf = new byte[2048];

            int len = stream.read(buf);
            while (len > 0) {

                fileOutputStream.write(buf, 0, len);

                len = stream.read(buf);
            }
            fileOutputStream.flush();

        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();

                } catch (IOException e) {
                }
            }
        }

        return true;
    }


    /**
     * Null or empty input and a null dest only log and return. dest is the zip file itself.
     * Entries are named by file name alone, so two files sharing a name in different folders make
     * putNextEntry throw ZipException.
     */
    public static void zipFiles(@Nullable ArrayList<File> files, @Nullable File dest) throws IOException {

        if (files == null || files.isEmpty()) {
            EQLog.i("V3D-EQ-FILE-UTILS", "Can't be zip files, Files list to zip is null or empty");
            return;
        }

        if (dest == null) {
            EQLog.i("V3D-EQ-FILE-UTILS", "Can't be zip files, destination folder is null");
            return;
        }

        EQLog.v("V3D-EQ-FILE-UTILS", files.size() + " files to zip in " + dest + " folder");

        FileOutputStream destFileOS = null;

        try {

            destFileOS = new FileOutputStream(dest);
            ZipOutputStream out = new ZipOutputStream(destFileOS);
            out.setLevel(Deflater.DEFLATED);

            for (int i = 0; i < files.size(); i++) {

                File fileToBeAdded = files.get(i);
                EQLog.i("V3D-EQ-FILE-UTILS", "Add " + fileToBeAdded + " to the zip");

                FileInputStream in = new FileInputStream(fileToBeAdded);

                byte[] buf = new byte[2048];
                int len;

                out.putNextEntry(new ZipEntry(fileToBeAdded.getName()));
                while ((len = in.read(buf, 0, 2048)) > 0) {
                    out.write(buf, 0, len);
                }

                out.closeEntry();

                in.close();
            }

            // Closing the zip stream writes its trailing directory; the finally block then closes
            // the file stream again.
            out.close();

        } finally {

            if (destFileOS != null) {
                try {
                    destFileOS.close();
                } catch (IOException e) {
                    EQLog.w("V3D-EQ-FILE-UTILS", "Can't close dest stream (" + e + ")");
                }
            }
        }
    }

    /**
     * Cuts at the last dot: "report.tar.gz" gives "report.tar", and ".profile" gives an empty
     * string.
     */
    public static String getBaseName(File aFile){
        String name = aFile.getName();
        if (name.contains("."))
            name = name.substring(0,name.lastIndexOf("."));
        return name;
    }
}
