/*
 * Holds one snapshot of radio state, stamped with its creation time. From the reported network
 * type and the cell's data it derives the highest-generation network type and generation. A
 * secondary constructor builds a new snapshot from an old one, replacing only the fields passed
 * in.
 */
package com.v3d.android.library.radio.radio.model

import com.v3d.android.library.radio.radio.helper.NetworkTypeHelper
import com.v3d.android.library.radio.sim.SimInformation

data class RadioInformation(
    val networkType: NetworkType?,
    val simInformation: SimInformation?,
    val cellInformation: CellInformation?,
    val networkStatus: NetworkStatus,
    val dataStatus: DataStatus,
    val nrState: NetworkTypeHelper.NrState?,
    /**
     * Timestamp in milliseconds (UTC).
     * Use this field to see when the [RadioInformation] came in.
     */
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * Picks whichever of the two types has the higher generation ordinal. sortedByDescending is
     * stable, so on a tie networkType wins. If both are null, the result is null.
     */
    val currentNetworkType: NetworkType? =
        listOfNotNull(
            networkType,
            cellInformation?.networkType
        ).sortedByDescending { it.generation.ordinal }
            .firstOrNull()

    val currentGeneration: Generation? =
        listOfNotNull(
            currentNetworkType?.generation,
            cellInformation?.generation
        ).sortedByDescending { it.ordinal }
            .firstOrNull()

    /**
     * A null argument keeps the old value, so this constructor cannot clear a field to null.
     * timestamp is not carried over, so the copy gets the current time.
     */
    constructor(radioInformation: RadioInformation, networkType: NetworkType? = null, simInformation: SimInformation? = null, cellInformation: CellInformation? = null, networkStatus: NetworkStatus? = null, dataStatus: DataStatus? = null, nrState: NetworkTypeHelper.NrState? = null): this(
        networkType ?: radioInformation.networkType,
        simInformation ?: radioInformation.simInformation,
        cellInformation ?: radioInformation.cellInformation,
        networkStatus ?: radioInformation.networkStatus,
        dataStatus ?: radioInformation.dataStatus,
        nrState ?: radioInformation.nrState
    )
}
