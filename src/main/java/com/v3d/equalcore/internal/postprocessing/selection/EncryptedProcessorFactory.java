/*
 * Builds the processor list for an encrypt-only pipeline. When isEncrypted is true it returns
 * encryption followed by base64, so base64 encodes the encrypted output. Otherwise it returns an
 * empty list, which makes the chain hand back the source file untouched and untagged.
 */
package com.v3d.equalcore.internal.postprocessing.selection;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.postprocessing.processors.Base64Processor;
import com.v3d.equalcore.internal.postprocessing.processors.EncryptionProcessor;
import com.v3d.equalcore.internal.postprocessing.processors.FileProcessor;

import java.util.ArrayList;
import java.util.List;

public class EncryptedProcessorFactory {
    @NonNull
    public List<FileProcessor> createProcessors(boolean isEncrypted) {
        List<FileProcessor> processors = new ArrayList<>();
        if (isEncrypted) {
            processors.add(new EncryptionProcessor());
            processors.add(new Base64Processor());
        }
        return processors;
    }
}
