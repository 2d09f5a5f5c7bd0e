/*
 * Encrypts the current file into a ".kpi" file in the working directory using a fresh random IV.
 * It returns the input's metadata updated with the new file, the hex IV, a hash, a size and an
 * "encryption" tag. All cipher work goes through the single FileCipher held in the field. The
 * listed checked crypto and I/O exceptions are rethrown as SpoolerPostProcessingException.
 */
package com.v3d.equalcore.internal.postprocessing.processors;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.postprocessing.PostProcessedFile;
import com.v3d.equalcore.internal.spooler.exceptions.SpoolerPostProcessingException;
import com.v3d.equalcore.internal.utils.FileCipher;
import com.v3d.equalcore.internal.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class EncryptionProcessor implements FileProcessor {
    final private FileCipher cipher = new FileCipher();

    @Override
    public PostProcessedFile process(@NonNull File workingDir, @NonNull PostProcessedFile input) throws SpoolerPostProcessingException {
        EQLog.v("SpoolerFilePostProcessor", "process Kpi Encryption, source file size : " + input.file.length());

        try {
            // The hash is taken from the input before encryption, so it describes the data as it
            // was handed to this step.
            String hashValue = cipher.sha1OfFile(input.file);

            String filenameEncrypted = FileUtils.getBaseName(input.file) + ".kpi";

            // A new IV is drawn on each call, and its hex form is stored on the result alongside
            // the encrypted file.
            byte[] ivBytePrecrypt = cipher.generateRandomBytes();
            String ivHexa = cipher.toHexString(ivBytePrecrypt);

            File fileEncrypted = new File(workingDir, filenameEncrypted);
            // The size is read from the input before encryption, and this value ends up in the
            // result's size field, not the encrypted file's length.
            long sizeFile = input.file.length();

            cipher.encrypt2(input.file, fileEncrypted, ivBytePrecrypt);

            EQLog.i("SpoolerFilePostProcessor", "file " +
                    filenameEncrypted + ", " +
                    "IV byte : " + new String(ivBytePrecrypt, "UTF-8") + ", " +
                    "IV hexa : " + ivHexa + ", " +
                    "Hash : " + hashValue + ", " +
                    "Size File : " + sizeFile + " octets");
            EQLog.v("SpoolerFilePostProcessor", "process Kpi Encryption, dest file size : " + sizeFile);

            return PostProcessedFile.toBuilder(input)
                    .setFile(fileEncrypted)
                    .setIv(ivHexa)
                    .setHash(hashValue)
                    .setSize(sizeFile)
                    .addTag("encryption")
                    .build();
        } catch (NoSuchAlgorithmException |
                IOException |
                InvalidKeyException |
                InvalidAlgorithmParameterException |
                NoSuchPaddingException e) {
            throw new SpoolerPostProcessingException();
        }
    }

    @Override
    public String getName() {
        return "encryption";
    }
}
