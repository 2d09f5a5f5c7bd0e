/*
 * Declares an accessor whose declared result is the GSM cell-identifier extractor, marked nullable
 * so callers must handle a missing extractor.
 */
package com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.state;

import androidx.annotation.Nullable;

import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.gsmcell.GsmCellIdExtractor;

public class CellIdExtractorHolder {

    @Nullable
    public GsmCellIdExtractor getCellIdExtractor() {
        // Placeholder body, always throws a NullPointerException
        throw null;
    }
}
