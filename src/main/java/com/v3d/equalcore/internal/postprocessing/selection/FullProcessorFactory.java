/*
 * Builds the processor list in a fixed order: optional compression, optional encryption, then
 * base64 always last. With both flags true, the tags end up as compression, encryption, base64,
 * which ProtobufFormatSelector maps to "protozipcrypt". With both flags false, only base64 runs.
 */
package com.v3d.equalcore.internal.postprocessing.selection;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.postprocessing.processors.Base64Processor;
import com.v3d.equalcore.internal.postprocessing.processors.CompressionProcessor;
import com.v3d.equalcore.internal.postprocessing.processors.EncryptionProcessor;
import com.v3d.equalcore.internal.postprocessing.processors.FileProcessor;

import java.util.ArrayList;
import java.util.List;

public class FullProcessorFactory {
    @NonNull
    public List<FileProcessor> createProcessors(boolean isEncrypted, boolean isCompressed) {
        List<FileProcessor> processors = new ArrayList<>();
        if (isCompressed) {
            processors.add(new CompressionProcessor());
        }
        if (isEncrypted) {
            processors.add(new EncryptionProcessor());
        }
        processors.add(new Base64Processor());
        return processors;
    }
}
