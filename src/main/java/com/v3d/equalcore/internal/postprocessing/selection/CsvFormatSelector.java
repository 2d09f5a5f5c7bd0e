/*
 * Maps a processed file's tags to a CSV format label: "crypt" when an encryption tag is present,
 * otherwise "csv". Compression and base64 tags do not change the label, and the method never
 * returns null.
 */
package com.v3d.equalcore.internal.postprocessing.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.postprocessing.PostProcessedFile;

public class CsvFormatSelector implements FormatSelector {

    @Override
    @Nullable
    public String getFormat(@NonNull PostProcessedFile postProcessedFile) {

        if (postProcessedFile.tags.contains("encryption")) {
            return "crypt";
        }

        return "csv";
    }
}
