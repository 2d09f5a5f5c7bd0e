/*
 * Base64-encodes the current file into a new file in the working directory and passes the input's
 * metadata on with a "base64" tag added. encodeFile does the file work and is public for tests;
 * process builds the result around it.
 */
package com.v3d.equalcore.internal.postprocessing.processors;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.postprocessing.PostProcessedFile;
import com.v3d.equalcore.internal.spooler.exceptions.SpoolerPostProcessingException;
import com.v3d.equalcore.internal.utils.Base64FileEncoder;
import com.v3d.equalcore.internal.utils.FileUtils;

import java.io.File;

public class Base64Processor implements FileProcessor {

    @Override
    public PostProcessedFile process(@NonNull File workingDir, @NonNull PostProcessedFile input)
            throws SpoolerPostProcessingException {
        EQLog.v("SpoolerFilePostProcessor", "process base64 encoding : source file size : " + input.file.length());

        // The output takes the input's base name with a ".base64" suffix, and the input file is
        // left in place.
        String base64FileName = FileUtils.getBaseName(input.file) + ".base64";
        File base64File = encodeFile(workingDir, input, base64FileName);

        EQLog.v("SpoolerFilePostProcessor", "process base64 encoding dest file size : " + base64File.length());

        // Hash, IV and size from earlier steps carry over unchanged, since only the file and a tag
        // are set.
        return PostProcessedFile.toBuilder(input)
                .setFile(base64File)
                .addTag("base64")
                .build();
    }

    @VisibleForTesting
    public File encodeFile(@NonNull File workingDir, @NonNull PostProcessedFile input, String base64FileName) {
        File base64File = new File(workingDir, base64FileName);
        Base64FileEncoder.encodeFile(input.file, base64File);
        return base64File;
    }

    @Override
    public String getName() {
        return "base64";
    }

}
