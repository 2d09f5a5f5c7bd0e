/*
 * Converts a legacy CellLocation plus signal strength into a CellInformation through the
 * repository's cellLocationSourceProcessor, returning null whenever no valid result can be built.
 */
package com.v3d.android.library.radio.radio.helper

import android.telephony.CellLocation
import android.telephony.ServiceState
import android.telephony.SignalStrength
import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.model.Generation
import com.v3d.android.library.radio.radio.processing.sources.CellLocationSource
import com.v3d.android.library.radio.radio.processing.factory.RadioProcessorRepository

object CellLocationHelper {

    fun convertCellLocation(
        cellLocation: CellLocation?,
        signalStrength: SignalStrength?,
        serviceState: ServiceState?,
        generation: Generation,
        networkOperator: String?,
        radioProcessorRepository: RadioProcessorRepository
    ): CellInformation? {
        var cellInformation: CellInformation? = null
        // Both location and signal strength are required; a null service state or operator is
        // still passed on to CellLocationSource.
        if (cellLocation != null && signalStrength != null) {
            val cellLocationSource =
                CellLocationSource(
                    cellLocation,
                    signalStrength,
                    serviceState,
                    networkOperator,
                    generation
                )
            // cellLocationSourceProcessor is nullable, so a repository without one yields null, as
            // does a result whose isValid is false.
            cellInformation =
                radioProcessorRepository
                    .cellLocationSourceProcessor
                    ?.getCellInformation(cellLocationSource)
                    ?.takeIf { it.isValid }
        }
        return cellInformation
    }
}
