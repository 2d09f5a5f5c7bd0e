/*
 * Maps the radio library's cell-information source onto RawRadio's own source enum. The method is
 * package-private, so only classes in this package can call it.
 */
package com.v3d.equalcore.internal.provider.mapping.radio;

import androidx.annotation.NonNull;

import com.v3d.android.library.radio.radio.model.CellInformation;
import com.v3d.equalcore.internal.provider.impl.radio.monitoring.v2.RawRadio;

public class CellSourceMapper {

    @NonNull
    static RawRadio.Source toRawSource(@NonNull CellInformation.Source source) {
        switch (source) {
            case CELL_INFO:
                return RawRadio.Source.CELL_INFO;
            case CELL_LOCATION:
                return RawRadio.Source.CELL_LOCATION;
            case CELL_LOCATION_SIGNAL_STRENGTH:
                return RawRadio.Source.CELL_LOCATION_SIGNAL_STRENGTH;
            case MULTIPLE:
                return RawRadio.Source.MULTIPLE;
            // Any unlisted source becomes NOT_AVAILABLE. A null argument would instead throw
            // NullPointerException at the switch.
            default:
                return RawRadio.Source.NOT_AVAILABLE;
        }
    }
}
