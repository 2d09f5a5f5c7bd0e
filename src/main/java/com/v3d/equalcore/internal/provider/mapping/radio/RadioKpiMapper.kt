/*
 * Builds an EQRadioKpiPart from a list of RadioInformation entries by writing into the part it is
 * given and returning it. 5G cell fields come from the first entry that has a 5G cell. Timestamp,
 * data state and network state come from the first entry with a registered cell. Cell identity,
 * signal and technology fields are copied only when the mapped network status is an allowed one.
 * Extended fields are filled by a RadioKpiMapper2 held in the companion object and shared by every
 * instance.
 */
package com.v3d.equalcore.internal.provider.mapping.radio

import android.text.TextUtils
import com.v3d.android.library.radio.radio.model.Generation
import com.v3d.android.library.radio.radio.model.NetworkType
import com.v3d.android.library.radio.radio.model.RadioInformation
import com.v3d.equalcore.external.manager.result.enums.EQNetworkStatus
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart

class RadioKpiMapper {

    /**
     * Mutates and returns pOutput itself. A null or empty list, or a list with no registered cell,
     * leaves everything but the 5G cell fields untouched.
     */
    fun mapRadioInformation(pOutput: EQRadioKpiPart, pRadioInformationList: List<RadioInformation>?): EQRadioKpiPart {
        if (pRadioInformationList == null) {
            return pOutput
        }

        // first fill part with 5g cell information (if present)
        pRadioInformationList.firstOrNull { it.cellInformation?.generation == Generation.GENERATION_5G }?.cellInformation?.let { nrCellInformation ->
            pOutput.nrCi = nrCellInformation.nrCi
            pOutput.nrTac = nrCellInformation.nrTac
            pOutput.nrCsiRsrp = nrCellInformation.nrCsiRsrp
            pOutput.nrCsiRsrq = nrCellInformation.nrCsiRsrq
            pOutput.nrCsiSinr = nrCellInformation.nrCsiSinr
            pOutput.nrPci = nrCellInformation.nrPci
            pOutput.nrArfcn = nrCellInformation.nrArfcn
        }

        // determine max current generation among radio information
        val maxCurrentGeneration = pRadioInformationList.mapNotNull { it.currentGeneration }.maxOrNull()

        // determine max network from RadioInformation
        val maxNetworkType = pRadioInformationList.mapNotNull { it.networkType }.maxByOrNull { it.generation }?.let {
            // The network type keeps its place only if its generation equals the highest current
            // generation, unless it is IWLAN. For example, entries with an NR type and a 4G
            // current generation give null here. When several types share the top generation,
            // maxByOrNull takes the first.
            if (it.generation == maxCurrentGeneration || it == NetworkType.NETWORK_TYPE_IWLAN) {
                it
            } else {
                // network type not compliant with generation, but has been chosen arbitrary as max by generation, let's discard
                null
            }
        }

        // gets RadioInformation having (at least) one CellInformation as registered (if any)
        val p2mRegisteredPart = pRadioInformationList.firstOrNull { it.cellInformation?.registered ?: false } ?: return pOutput
        // The first registered entry supplies these values even when a later entry reports a
        // higher generation.
        pOutput.timestamp = p2mRegisteredPart.timestamp
        pOutput.dataState = DataStatusMapper.toEqDataStatus(p2mRegisteredPart.dataStatus)
        pOutput.netState = NetworkStatusMapper.toEqNetworkStatus(p2mRegisteredPart.networkStatus)

        // The registered predicate already requires a cell, so this return mostly serves null
        // typing. The source is written before the status check, so it is set for every registered
        // cell.
        val p2mCellInformation = p2mRegisteredPart.cellInformation ?: return pOutput
        pOutput.source = CellSourceMapper.toRawSource(p2mCellInformation.source).ordinal

        // Outside these states, such as having no service, fields like cid and mcc keep whatever
        // values pOutput already held.
        if (allowedNetStates.contains(pOutput.netState)) {
            var telephonyNetworkType = maxNetworkType
            var radioTechAsGen = maxCurrentGeneration

            if (telephonyNetworkType == NetworkType.NETWORK_TYPE_IWLAN) {
                // IWLAN: use the network type and generation of the registered cell instead
                telephonyNetworkType = p2mCellInformation.networkType
                // When the registered cell has no network type, the cell's own generation is used.
                radioTechAsGen = telephonyNetworkType?.generation ?: p2mCellInformation.generation
            }

            pOutput.cid = p2mCellInformation.cid
            pOutput.lac = p2mCellInformation.lacTac
            pOutput.rssiDbm = p2mCellInformation.rssiDbm
            pOutput.radioOperatorName = p2mCellInformation.operatorAlphaLong
            pOutput.earfcn = p2mCellInformation.earfcn
            pOutput.distanceFromCell = p2mCellInformation.distanceFromCell
            pOutput.lteBandWidth = p2mCellInformation.bandwidth
            pOutput.nrState = p2mRegisteredPart.nrState?.let { NrStateMapper.toNrValue(it) }
            pOutput.nrSsRsrp = p2mCellInformation.nrSsRsrp
            pOutput.nrSsRsrq = p2mCellInformation.nrSsRsrq
            pOutput.nrSsSinr = p2mCellInformation.nrSsSinr
            pOutput.timingAdvance = p2mCellInformation.timingAdvance?.toFloat()
            pOutput.telephonyNetworkType = telephonyNetworkType?.networkType

            @Suppress("DEPRECATION")
            p2mCellInformation.mcc?.let { mcc ->
                if (TextUtils.isDigitsOnly(mcc)) {
                    // Values that are not all digits leave mcc as it was.
                    pOutput.mcc = Integer.valueOf(mcc)
                }
            }

            @Suppress("DEPRECATION")
            p2mCellInformation.mnc?.let { mnc ->
                if (TextUtils.isDigitsOnly(mnc)) {
                    // Values that are not all digits leave mnc as it was.
                    pOutput.mnc = Integer.valueOf(mnc)
                }
            }

            p2mCellInformation.band?.let {
                pOutput.band = it.band
                pOutput.bandLabel = it.label
            }


            // Either argument may be null here, for example after a network type has been
            // discarded.
            pOutput.technology = NetworkTypeMapper.toEqNetworkType(telephonyNetworkType, radioTechAsGen)

            // Receives the existing extended part and the whole registered entry, not just its
            // cell.
            pOutput.radioKpiPartExtended = helper.fillRadioPart(pOutput.radioKpiPartExtended, p2mRegisteredPart)
        }

        return pOutput
    }

    companion object {

        /**
         * A single list that decides which statuses allow cell identity, operator and technology
         * fields to be copied.
         */
        private val allowedNetStates: List<EQNetworkStatus> = listOf( // only in these cases, CId, Operator,.. will be added
                EQNetworkStatus.EMERGENCY_ONLY,
                EQNetworkStatus.HOME_NETWORK,
                EQNetworkStatus.ROAMING_INTERNATIONAL,
                EQNetworkStatus.ROAMING_NATIONAL,
                EQNetworkStatus.ROAMING
        )

        private val helper = RadioKpiMapper2()
    }

}
