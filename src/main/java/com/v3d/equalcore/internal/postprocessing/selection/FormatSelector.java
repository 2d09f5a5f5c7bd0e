/*
 * Derives a format label from the tags a processing chain left on a file.
 */
package com.v3d.equalcore.internal.postprocessing.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.postprocessing.PostProcessedFile;

public interface FormatSelector {
    @Nullable
    String getFormat(@NonNull PostProcessedFile postProcessedFile);
}
