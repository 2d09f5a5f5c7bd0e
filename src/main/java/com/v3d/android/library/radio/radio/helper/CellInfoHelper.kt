/*
 * Turns platform CellInfo entries into CellInformation models and filters model lists down to
 * valid entries. For each CellInfo, convertCellInformations calls convertCellInformation with the
 * shared signal strength, service state and network type. That call wraps them in a CellInfoSource
 * and hands it to the repository's cellInfoSourceProcessor. Results that are not valid are
 * dropped, so the output can be shorter than the input while keeping input order.
 */
package com.v3d.android.library.radio.radio.helper

import android.os.Build
import android.telephony.CellInfo
import android.telephony.ServiceState
import android.telephony.SignalStrength
import androidx.annotation.RequiresApi
import com.v3d.android.library.logger.EQLog
import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.model.NetworkType
import com.v3d.android.library.radio.radio.processing.factory.RadioProcessorRepository
import com.v3d.android.library.radio.radio.processing.sources.CellInfoSource

object CellInfoHelper {

    const val TAG = "CellInfoHelper"

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    fun convertCellInformations(
        cellInfos: List<CellInfo>,
        signalStrength: SignalStrength?,
        serviceState: ServiceState?,
        networkType: NetworkType,
        radioProcessorRepository: RadioProcessorRepository
    ): List<CellInformation> {
        // Empty input gives an empty list, and a null result is skipped rather than added: three
        // cells of which one converts to an invalid model give a two-element list.
        return arrayListOf<CellInformation>().apply {
            cellInfos.forEach {
                convertCellInformation(
                    it,
                    signalStrength,
                    serviceState,
                    networkType,
                    radioProcessorRepository
                )
                    ?.let {
                        add(it)
                    }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun convertCellInformation(
        cellInfo: CellInfo,
        signalStrength: SignalStrength?,
        serviceState: ServiceState?,
        networkType: NetworkType,
        radioProcessorRepository: RadioProcessorRepository
    ): CellInformation? {
        val cellInfoSource =
            CellInfoSource(
                cellInfo,
                signalStrength,
                serviceState,
                networkType
            )

        // takeIf turns an invalid result into null, which is how the caller knows to drop that
        // cell.
        val cellInformation =
            radioProcessorRepository
                .cellInfoSourceProcessor
                .getCellInformation(cellInfoSource)
                .takeIf { it.isValid }

        // Logged even when the result was rejected, in which case the message ends with null.
        EQLog.v(
            TAG,
            "From $cellInfo, $signalStrength, $serviceState, $networkType to $cellInformation"
        )

        return cellInformation
    }

    /**
     * Builds a new list holding only entries whose isValid is true, in their original order, and
     * leaves the argument unchanged.
     */
    fun getValidCellInformations(cellInformations: List<CellInformation>): List<CellInformation> {
        return arrayListOf<CellInformation>().apply {
            cellInformations.forEach {
                if (it.isValid) {
                    add(it)
                }
            }
        }
    }
}
