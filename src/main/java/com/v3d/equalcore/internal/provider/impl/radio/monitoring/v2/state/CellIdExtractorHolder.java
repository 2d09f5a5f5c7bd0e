package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.state;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.extractor.cell.CellIdExtractor;

public class CellIdExtractorHolder {

    /**
     * Callers must accept a null extractor, as the annotation allows.
     */
    @Nullable
    public CellIdExtractor getCellIdExtractor() {
        // Placeholder body, always throws a NullPointerException
        throw null;
    }
}
