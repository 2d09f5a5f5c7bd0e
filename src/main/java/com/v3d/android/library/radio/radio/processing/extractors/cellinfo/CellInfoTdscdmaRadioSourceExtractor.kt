/*
 * Adapts the TD-SCDMA CellInfo processors to the shared RadioSourceExtractor slots. The processors
 * are passed by name, so each lands in the slot chosen for it, and base slots not named here keep
 * their default values. The two processors with no matching slot are handed to add only after the
 * base constructor has taken the named ones. Changing which argument goes to which slot changes
 * what each stored indicator means downstream.
 */
package com.v3d.android.library.radio.radio.processing.extractors.cellinfo

import android.telephony.CellInfoTdscdma
import com.v3d.android.library.radio.radio.processing.abstracts.RadioKpiProcessor
import com.v3d.android.library.radio.radio.processing.abstracts.RadioSourceExtractor

/**
 * Processors of the TD-SCDMA CellInfo indicators. The cell parameter id takes the scrambling code slot, the UARFCN the channel slot, the dBm the RSSI slot and the RSCP the served signal slot; the ASU level and level have no slot and are only registered. Without arguments no indicator is read.
 */
class CellInfoTdscdmaRadioSourceExtractor(
        operatorAlphaLongRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, CharSequence?, String?>? = null,
        mccRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, *, String?>? = null,
        mncRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, *, String?>? = null,
        cidRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, Int?, Int?>? = null,
        lacRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, Int?, Int?>? = null,
        cpidRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, Int?, Int?>? = null,
        uarfcnRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, Int?, Int?>? = null,
        asuLevelRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, Int?, Int?>? = null,
        dbmRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, Int?, Int?>? = null,
        levelRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, Int?, Int?>? = null,
        rscpRadioProcessor: RadioKpiProcessor<CellInfoTdscdma, Int?, Int?>? = null
) : RadioSourceExtractor<CellInfoTdscdma>(
        operatorNameRadioProcessor = operatorAlphaLongRadioProcessor,
        mccRadioProcessor = mccRadioProcessor,
        mncRadioProcessor = mncRadioProcessor,
        cidRadioProcessor = cidRadioProcessor,
        lacRadioProcessor = lacRadioProcessor,
        pscRadioProcessor = cpidRadioProcessor,
        earfcnRadioProcessor = uarfcnRadioProcessor,
        rssiDbmRadioProcessor = dbmRadioProcessor,
        servedSignalRadioProcessor = rscpRadioProcessor
) {

    // Runs after the base constructor, so these two join the processors already placed in slots.
    // Each is passed to add even when null, because nothing here filters them.
    init {
        add(asuLevelRadioProcessor)
        add(levelRadioProcessor)
    }
}
