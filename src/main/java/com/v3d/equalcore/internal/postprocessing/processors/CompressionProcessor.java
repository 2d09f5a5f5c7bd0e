/*
 * LZ4-compresses the current file into a ".lz4" file in the working directory and returns the
 * input's metadata with the new file and a "compression" tag. process picks the destination
 * through resolveFile, hands the stream work to compressFile, and turns any exception from it into
 * SpoolerPostProcessingException. Both helpers are package-visible so tests can replace them. The
 * nested checksum class gives every block the same fixed checksum value instead of one computed
 * from the data.
 */
package com.v3d.equalcore.internal.postprocessing.processors;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.postprocessing.PostProcessedFile;
import com.v3d.equalcore.internal.spooler.exceptions.SpoolerPostProcessingException;
import com.v3d.equalcore.internal.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Checksum;

import net.jpountz.lz4.LZ4BlockOutputStream;
import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

public class CompressionProcessor implements FileProcessor {
    @Override
    public PostProcessedFile process(@NonNull File workingDir, @NonNull PostProcessedFile input) throws SpoolerPostProcessingException {
        EQLog.v("SpoolerFilePostProcessor", "process Kpi Compression, source file size : " + input.file.length());

        final String filename = FileUtils.getBaseName(input.file);
        final String filenameCompressed = filename + ".lz4";

        EQLog.v("SpoolerFilePostProcessor", "filename: " + filename);
        EQLog.v("SpoolerFilePostProcessor", "filenameCompressed: " + filenameCompressed);

        final File destFile = resolveFile(workingDir, filenameCompressed);
        EQLog.v("SpoolerFilePostProcessor", "dest file: " + destFile.getPath());

        final File compressedFile;
        try {
            EQLog.v("SpoolerFilePostProcessor", "Start Processing Compression");
            // Catching Exception covers both IOException and runtime failures from the LZ4
            // library, so callers only see SpoolerPostProcessingException from this step.
            compressedFile = compressFile(input.file, destFile);
        } catch (Exception e) {
            EQLog.v("SpoolerFilePostProcessor", "Processing Compression error :" + e);
            throw new SpoolerPostProcessingException();
        }

        return PostProcessedFile.toBuilder(input)
                .setFile(compressedFile)
                .addTag("compression")
                .build();
    }

    @VisibleForTesting
    File resolveFile(@NonNull File workingDir, String filename) {
        return new File(workingDir, filename);
    }

    @VisibleForTesting
    File compressFile(@NonNull File sourceFile, @NonNull File destFile) throws Exception {

        // The source is read 2048 bytes at a time. A 10,000-byte file takes five reads (four full
        // reads and one of 1,808 bytes), and each read is logged.
        final byte[] buff = new byte[2048];
        FileInputStream in = null;
        LZ4BlockOutputStream outStream = null;
        try {
            EQLog.v("SpoolerFilePostProcessor", "Start compressFile: ");
            // safeInstance uses the pure-Java LZ4 implementation rather than native code.
            final LZ4Factory factory = LZ4Factory.safeInstance();
            EQLog.v("SpoolerFilePostProcessor", "LZ4Factory safe instance");
            LZ4Compressor compressor = factory.fastCompressor();
            EQLog.v("SpoolerFilePostProcessor", "LZ4Compressor fast compressor");
            final Checksum checksum = new FakeChecksum();
            EQLog.v("SpoolerFilePostProcessor", "FakeChecksum");
            // Data is compressed with the fast compressor in blocks of 1 << 16 = 65,536 bytes.
            // syncFlush is false, so a flush does not force out a partial block, and the last
            // block is written only on close.
            outStream = new LZ4BlockOutputStream(new FileOutputStream(destFile), 1 << 16, compressor, checksum, false);
            EQLog.v("SpoolerFilePostProcessor", "new LZ4BlockOutputStream");

            int len;
            in = new FileInputStream(sourceFile);

            EQLog.v("SpoolerFilePostProcessor", "start while");
            // The loop ends at end of file, where read returns -1. Each write passes len, so only
            // the bytes actually read are compressed.
            while ((len = in.read(buff)) > 0) {
                outStream.write(buff, 0, len);
                EQLog.v("SpoolerFilePostProcessor", "write buffer (buff:" + buff + ", len:" + len + ")");
            }
            EQLog.v("SpoolerFilePostProcessor", "end while");

        } finally {
            // The input is closed first, and its close errors are ignored because the data has
            // already been read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
            // Closing writes the last buffered block. A close failure is logged and rethrown, so
            // no file is returned.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    EQLog.v("SpoolerFilePostProcessor", "error : " + e);
                    throw e;
                }
            }
        }

        EQLog.v("SpoolerFilePostProcessor", "process Kpi Compression, dest file size : " + destFile.length());

        return destFile;
    }

    @Override
    public String getName() {
        return "compression";
    }

    /**
     * Checksum handed to the LZ4 stream. Updates are ignored and getValue always returns the same
     * constant, so no per-block checksum is computed and every block stores that constant.
     */
    private static class FakeChecksum implements Checksum {
        @Override
        public void update(int b) {
        }

        @Override
        public void update(byte[] b, int off, int len) {
        }

        @Override
        public long getValue() {
            return 0x04030201;
        }

        @Override
        public void reset() {
        }
    }
}
