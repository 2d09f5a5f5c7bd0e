/*
 * Maps a processed file's tags to a protobuf format label. The combined case is checked first, so
 * a file tagged with both encryption and compression gets "protozipcrypt" rather than either
 * single label. A base64 tag does not affect the choice, and a file with neither tag gets
 * "protobuf".
 */
package com.v3d.equalcore.internal.postprocessing.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.postprocessing.PostProcessedFile;

import java.util.ArrayList;

public class ProtobufFormatSelector implements FormatSelector {
    @Override
    @Nullable
    public String getFormat(@NonNull PostProcessedFile postProcessedFile) {
        ArrayList<String> tags = postProcessedFile.tags;
        if (tags != null) {
            if (tags.contains("encryption") && tags.contains("compression")) {
                return "protozipcrypt";
            } else if (tags.contains("encryption")) {
                return "protocrypt";
            } else if (tags.contains("compression")) {
                return "protozip";
            }
        }
        return "protobuf";
    }
}
