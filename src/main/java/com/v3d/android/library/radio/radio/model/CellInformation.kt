/*
 * Holds one snapshot of a radio cell's identity and signal readings, covering older generations
 * and 5G NR, plus a few fallback values computed from them. Callers fill a CellInformation.Builder
 * through chained setters and then call build(). The Builder copy constructor starts from an
 * existing snapshot, so single fields can change while the rest stay as they were. Each setter for
 * a nullable field also keeps a running availableKPIs count in step with which values are present,
 * and build() hands that count to the snapshot unchanged. Once built, the snapshot's fields and
 * its derived values cellIdentifier, lacTac, pscPci and isValid are read-only vals.
 */
package com.v3d.android.library.radio.radio.model

/**
 * Every field is a val with a default, so a caller can pass by name only the values it has.
 * availableKPIs defaults to 4, and timestamp defaults to the clock reading at the moment of
 * construction. The positional order here differs from Builder's: availableKPIs is fifth and
 * bandwidth comes before distanceFromCell, which matters for any positional call such as build().
 */
class CellInformation(
    val source: Source = Source.NOT_AVAILABLE,
    val registered: Boolean = false,
    val generation: Generation = Generation.GENERATION_UNKNOWN,
    val networkType: NetworkType? = null,
    val availableKPIs: Int = 4,
    val operatorAlphaLong: String? = null,
    val mcc: String? = null,
    val mnc: String? = null,
    val cid: Int? = null,
    val lac: Int? = null,
    val tac: Int? = null,
    val rssiDbm: Int? = null,
    val psc: Int? = null,
    val rnc: Int? = null,
    val servedSignal: Int? = null,
    val servedQuality: Int? = null,
    val cqi: Int? = null,
    val snr: Int? = null,
    val pci: Int? = null,
    val eNodeB: Int? = null,
    val cid4G: Int? = null,
    val timingAdvance: Int? = null,
    val earfcn: Int? = null,
    val bandwidth: Int? = null,
    val distanceFromCell: Int? = null,
    val band: Band? = null,
    val nrCi: Long? = null,
    val nrTac: Int? = null,
    val nrSsRsrp: Int? = null,
    val nrSsRsrq: Int? = null,
    val nrSsSinr: Int? = null,
    val nrCsiRsrp: Int? = null,
    val nrCsiRsrq: Int? = null,
    val nrCsiSinr: Int? = null,
    val nrPci: Int? = null,
    val nrArfcn: Int? = null,
    val timestamp: Long = System.currentTimeMillis()
) {

    /**
     * Prefers the NR cell identity over cid, so the result is a Long when nrCi is set and an Int
     * otherwise, hence the Any? type. For example, nrCi = null and cid = 1234 gives the Int 1234.
     * It is computed once at construction from the vals above.
     */
    val cellIdentifier: Any? = nrCi ?: cid

    /**
     * Falls back from nrTac to tac to lac and takes the first non-null value. For example, nrTac =
     * null, tac = 5 and lac = 7 gives 5, while only lac = 7 gives 7.
     */
    val lacTac: Int? = nrTac ?: tac ?: lac

    /**
     * psc wins over pci when both are set; the result is null only when both are null.
     */
    val pscPci: Int? = psc ?: pci

    /**
     * A 5G snapshot counts as valid with no other checks, while any other generation needs mcc,
     * mnc, an identifier and an area code. For example, a non-5G cell with mcc and mnc set, cid =
     * 1234, tac = null and lac = 7 is valid, because lacTac falls back to lac. Clear both cid and
     * nrCi and it is not.
     */
    val isValid: Boolean =
        generation == Generation.GENERATION_5G ||
                ((mcc != null && mnc != null) && (cellIdentifier != null) && (lacTac != null))

    /**
     * Mutable accumulator for a CellInformation: every setter stores its value and returns the
     * same Builder so calls can be chained, and build() reads the current values. Only source has
     * no default here. Its constructor order differs from CellInformation's: distanceFromCell
     * comes before bandwidth, both Int?, and availableKPIs is last, so a positional call that
     * mixes up the two orders still compiles.
     */
    class Builder(
        source: Source,
        registered: Boolean = false,
        generation: Generation = Generation.GENERATION_UNKNOWN,
        networkType: NetworkType? = null,
        operatorAlphaLong: String? = null,
        mcc: String? = null,
        mnc: String? = null,
        cid: Int? = null,
        lac: Int? = null,
        tac: Int? = null,
        rssiDbm: Int? = null,
        psc: Int? = null,
        rnc: Int? = null,
        servedSignal: Int? = null,
        servedQuality: Int? = null,
        cqi: Int? = null,
        snr: Int? = null,
        pci: Int? = null,
        eNodeB: Int? = null,
        cid4G: Int? = null,
        timingAdvance: Int? = null,
        earfcn: Int? = null,
        distanceFromCell: Int? = null,
        bandwidth: Int? = null,
        band: Band? = null,
        nrCi: Long? = null,
        nrTac: Int? = null,
        nrSsRsrp: Int? = null,
        nrSsRsrq: Int? = null,
        nrSsSinr: Int? = null,
        nrCsiRsrp: Int? = null,
        nrCsiRsrq: Int? = null,
        nrCsiSinr: Int? = null,
        nrPci: Int? = null,
        nrArfcn: Int? = null,
        timestamp: Long = System.currentTimeMillis(),
        availableKPIs: Int = 4
    ) {

        // Public getters only; values change through the chained setters below.
        var source: Source = source
            private set
        var registered: Boolean = registered
            private set
        var generation: Generation = generation
            private set
        var networkType: NetworkType? = networkType
            private set
        var operatorAlphaLong: String? = operatorAlphaLong
            private set
        var mcc: String? = mcc
            private set
        var mnc: String? = mnc
            private set
        var cid: Int? = cid
            private set
        var lac: Int? = lac
            private set
        var tac: Int? = tac
            private set
        var rssiDbm: Int? = rssiDbm
            private set
        var psc: Int? = psc
            private set
        var rnc: Int? = rnc
            private set
        var servedSignal: Int? = servedSignal
            private set
        var servedQuality: Int? = servedQuality
            private set
        var cqi: Int? = cqi
            private set
        var snr: Int? = snr
            private set
        var pci: Int? = pci
            private set
        var eNodeB: Int? = eNodeB
            private set
        var cid4G: Int? = cid4G
            private set
        var timingAdvance: Int? = timingAdvance
            private set
        var earfcn: Int? = earfcn
            private set
        var distanceFromCell: Int? = distanceFromCell
            private set
        var bandwidth: Int? = bandwidth
            private set
        var band: Band? = band
            private set
        var nrCi: Long? = nrCi
            private set
        var nrTac: Int? = nrTac
            private set
        var nrSsRsrp: Int? = nrSsRsrp
            private set
        var nrSsRsrq: Int? = nrSsRsrq
            private set
        var nrSsSinr: Int? = nrSsSinr
            private set
        var nrCsiRsrp: Int? = nrCsiRsrp
            private set
        var nrCsiRsrq: Int? = nrCsiRsrq
            private set
        var nrCsiSinr: Int? = nrCsiSinr
            private set
        var nrPci: Int? = nrPci
            private set
        var nrArfcn: Int? = nrArfcn
            private set
        var timestamp: Long = timestamp
            private set
        // Running count adjusted by the nullable-field setters and passed to build() as is. It
        // starts at the constructor value, which is 4 by default, or at the copied snapshot's
        // count.
        var availableKPIs: Int = availableKPIs
            private set

        // Copies every field of an existing snapshot, passed in this Builder's own parameter
        // order, so setters applied afterwards change only the fields they name. availableKPIs and
        // timestamp carry over too, so the copy keeps the original's count and time unless they
        // are set again.
        constructor(cellInformation: CellInformation) : this(
            cellInformation.source,
            cellInformation.registered,
            cellInformation.generation,
            cellInformation.networkType,
            cellInformation.operatorAlphaLong,
            cellInformation.mcc,
            cellInformation.mnc,
            cellInformation.cid,
            cellInformation.lac,
            cellInformation.tac,
            cellInformation.rssiDbm,
            cellInformation.psc,
            cellInformation.rnc,
            cellInformation.servedSignal,
            cellInformation.servedQuality,
            cellInformation.cqi,
            cellInformation.snr,
            cellInformation.pci,
            cellInformation.eNodeB,
            cellInformation.cid4G,
            cellInformation.timingAdvance,
            cellInformation.earfcn,
            cellInformation.distanceFromCell,
            cellInformation.bandwidth,
            cellInformation.band,
            cellInformation.nrCi,
            cellInformation.nrTac,
            cellInformation.nrSsRsrp,
            cellInformation.nrSsRsrq,
            cellInformation.nrSsSinr,
            cellInformation.nrCsiRsrp,
            cellInformation.nrCsiRsrq,
            cellInformation.nrCsiSinr,
            cellInformation.nrPci,
            cellInformation.nrArfcn,
            cellInformation.timestamp,
            cellInformation.availableKPIs
        )

        // Like setTechnology, setSource and setTimestamp, this leaves availableKPIs unchanged
        // because the field is never null.
        fun setRegistered(registered: Boolean): Builder {
            this.registered = registered
            return this
        }

        // Sets generation, the field that isValid checks for GENERATION_5G; the method name
        // differs from the field name.
        fun setTechnology(generation: Generation): Builder {
            this.generation = generation
            return this
        }

        fun setNetworkType(networkType: NetworkType?): Builder {
            val oldValue: NetworkType? = this.networkType
            this.networkType = networkType
            // Every nullable setter repeats this step: +1 whenever the new value is non-null, -1
            // when it is null but the old one was not, and 0 when both are null. For example, from
            // 4, setNetworkType(t) gives 5, then setNetworkType(null) gives 4, and a second
            // setNetworkType(null) stays at 4. The old value must be read before the assignment,
            // or the -1 case could not be detected.
            this.availableKPIs += networkType?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // Stores the name in operatorAlphaLong, which toString prints as mOperatorAlphaLong; it is
        // counted like the other nullable fields.
        fun setOperatorName(operatorAlphaLong: String?): Builder {
            val oldValue: String? = this.operatorAlphaLong
            this.operatorAlphaLong = operatorAlphaLong
            this.availableKPIs += operatorAlphaLong?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // isValid requires both mcc and mnc for any non-5G snapshot.
        fun setMcc(mcc: String?): Builder {
            val oldValue: String? = this.mcc
            this.mcc = mcc
            this.availableKPIs += mcc?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setMnc(mnc: String?): Builder {
            val oldValue: String? = this.mnc
            this.mnc = mnc
            this.availableKPIs += mnc?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // cid feeds cellIdentifier only when nrCi is null.
        fun setCid(cid: Int?): Builder {
            val oldValue: Int? = this.cid
            this.cid = cid
            this.availableKPIs += cid?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // lac is the last fallback for lacTac, used only when nrTac and tac are both null.
        fun setLac(lac: Int?): Builder {
            val oldValue: Int? = this.lac
            this.lac = lac
            this.availableKPIs += lac?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // tac is used by lacTac only when nrTac is null, and it takes precedence over lac.
        fun setTac(tac: Int?): Builder {
            val oldValue: Int? = this.tac
            this.tac = tac
            this.availableKPIs += tac?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setRssiDbm(rssiDbm: Int?): Builder {
            val oldValue: Int? = this.rssiDbm
            this.rssiDbm = rssiDbm
            this.availableKPIs += rssiDbm?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // psc takes precedence over pci in pscPci.
        fun setPsc(psc: Int?): Builder {
            val oldValue: Int? = this.psc
            this.psc = psc
            this.availableKPIs += psc?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setRnc(rnc: Int?): Builder {
            val oldValue: Int? = this.rnc
            this.rnc = rnc
            this.availableKPIs += rnc?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setServedSignal(servedSignal: Int?): Builder {
            val oldValue: Int? = this.servedSignal
            this.servedSignal = servedSignal
            this.availableKPIs += servedSignal?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setServedQuality(servedQuality: Int?): Builder {
            val oldValue: Int? = this.servedQuality
            this.servedQuality = servedQuality
            this.availableKPIs += servedQuality?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setCqi(cqi: Int?): Builder {
            val oldValue: Int? = this.cqi
            this.cqi = cqi
            this.availableKPIs += cqi?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setSnr(snr: Int?): Builder {
            val oldValue: Int? = this.snr
            this.snr = snr
            this.availableKPIs += snr?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // pci reaches pscPci only when psc is null.
        fun setPci(pci: Int?): Builder {
            val oldValue: Int? = this.pci
            this.pci = pci
            this.availableKPIs += pci?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setENodeB(eNodeB: Int?): Builder {
            val oldValue: Int? = this.eNodeB
            this.eNodeB = eNodeB
            this.availableKPIs += eNodeB?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setCid4G(cid4G: Int?): Builder {
            val oldValue: Int? = this.cid4G
            this.cid4G = cid4G
            this.availableKPIs += cid4G?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setTimingAdvance(timingAdvance: Int?): Builder {
            val oldValue: Int? = this.timingAdvance
            this.timingAdvance = timingAdvance
            this.availableKPIs += timingAdvance?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setEarfcn(earfcn: Int?): Builder {
            val oldValue: Int? = this.earfcn
            this.earfcn = earfcn
            this.availableKPIs += earfcn?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // Band is a nullable object rather than a number, but it is counted the same way as the
        // numeric fields.
        fun setBand(band: Band?): Builder {
            val oldValue: Band? = this.band
            this.band = band
            this.availableKPIs += band?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setBandwidth(bandwidth: Int?): Builder {
            val oldValue: Int? = this.bandwidth
            this.bandwidth = bandwidth
            this.availableKPIs += bandwidth?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setDistanceFromCell(distanceFromCell: Int?): Builder {
            val oldValue: Int? = this.distanceFromCell
            this.distanceFromCell = distanceFromCell
            this.availableKPIs += distanceFromCell?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // Overwrites the running count outright. If it is called before the other setters, they
        // adjust from this value. If it is called after them, it discards whatever they added, so
        // call order decides the final count.
        fun setAvailableKPIs(availableKPIs: Int): Builder {
            this.availableKPIs = availableKPIs
            return this
        }

        // The only Long field; when non-null it becomes cellIdentifier in place of cid.
        fun setNrCi(nrCi: Long?): Builder {
            val oldValue: Long? = this.nrCi
            this.nrCi = nrCi
            this.availableKPIs += nrCi?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // nrTac is the first choice for lacTac, ahead of tac and lac.
        fun setNrTac(nrTac: Int?): Builder {
            val oldValue: Int? = this.nrTac
            this.nrTac = nrTac
            this.availableKPIs += nrTac?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setNrSsRsrp(nrSsRsrp: Int?): Builder {
            val oldValue: Int? = this.nrSsRsrp
            this.nrSsRsrp = nrSsRsrp
            this.availableKPIs += nrSsRsrp?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setNrSsRsrq(nrSsRsrq: Int?): Builder {
            val oldValue: Int? = this.nrSsRsrq
            this.nrSsRsrq = nrSsRsrq
            this.availableKPIs += nrSsRsrq?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setNrSsSinr(nrSsSinr: Int?): Builder {
            val oldValue: Int? = this.nrSsSinr
            this.nrSsSinr = nrSsSinr
            this.availableKPIs += nrSsSinr?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setNrCsiRsrp(nrCsiRsrp: Int?): Builder {
            val oldValue: Int? = this.nrCsiRsrp
            this.nrCsiRsrp = nrCsiRsrp
            this.availableKPIs += nrCsiRsrp?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setNrCsiRsrq(nrCsiRsrq: Int?): Builder {
            val oldValue: Int? = this.nrCsiRsrq
            this.nrCsiRsrq = nrCsiRsrq
            this.availableKPIs += nrCsiRsrq?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setNrCsiSinr(nrCsiSinr: Int?): Builder {
            val oldValue: Int? = this.nrCsiSinr
            this.nrCsiSinr = nrCsiSinr
            this.availableKPIs += nrCsiSinr?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setNrPci(nrPci: Int?): Builder {
            val oldValue: Int? = this.nrPci
            this.nrPci = nrPci
            this.availableKPIs += nrPci?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        fun setNrArfcn(nrArfcn: Int?): Builder {
            val oldValue: Int? = this.nrArfcn
            this.nrArfcn = nrArfcn
            this.availableKPIs += nrArfcn?.let { 1 } ?: oldValue?.let { -1 } ?: 0
            return this
        }

        // Replaces the source given to the constructor and does not touch availableKPIs.
        fun setSource(source: Source): Builder {
            this.source = source
            return this
        }

        // Without this call the snapshot keeps the time taken when the Builder was created or
        // copied, not the time of build().
        fun setTimestamp(timestamp: Long): Builder {
            this.timestamp = timestamp
            return this
        }

        // Passes arguments by position in CellInformation's order, so availableKPIs goes fifth and
        // bandwidth goes before distanceFromCell. The new instance computes the derived values and
        // isValid itself. Each call creates a fresh snapshot, so one Builder can produce several,
        // each reflecting the values at the time of its call.
        fun build(): CellInformation {
            return CellInformation(
                source,
                registered,
                generation,
                networkType,
                availableKPIs,
                operatorAlphaLong,
                mcc,
                mnc,
                cid,
                lac,
                tac,
                rssiDbm,
                psc,
                rnc,
                servedSignal,
                servedQuality,
                cqi,
                snr,
                pci,
                eNodeB,
                cid4G,
                timingAdvance,
                earfcn,
                bandwidth,
                distanceFromCell,
                band,
                nrCi,
                nrTac,
                nrSsRsrp,
                nrSsRsrq,
                nrSsSinr,
                nrCsiRsrp,
                nrCsiRsrq,
                nrCsiSinr,
                nrPci,
                nrArfcn,
                timestamp
            )
        }

    }

    /**
     * Labels use an m prefix and name generation as mTechnology. registered, networkType,
     * timestamp and the derived values are not printed.
     */
    override fun toString(): String {
        return "CellInformation{" +
                "mSource=" + source +
                ", mTechnology=" + generation +
                ", availableKPIs=" + availableKPIs +
                ", mOperatorAlphaLong=" + operatorAlphaLong +
                ", mMcc=" + mcc +
                ", mMnc=" + mnc +
                ", mCid=" + cid +
                ", mLac=" + lac +
                ", mTac=" + tac +
                ", mRssiDbm=" + rssiDbm +
                ", mPsc=" + psc +
                ", mRnc=" + rnc +
                ", mServedSignal=" + servedSignal +
                ", mServedQuality=" + servedQuality +
                ", mCqi=" + cqi +
                ", mSnr=" + snr +
                ", mPci=" + pci +
                ", mENodeB=" + eNodeB +
                ", mCid4G=" + cid4G +
                ", mTimingAdvance=" + timingAdvance +
                ", mEarfcn=" + earfcn +
                ", mBandwidth=" + bandwidth +
                ", mDistanceFromCell=" + distanceFromCell +
                ", mBand=" + band +
                ", mNrCi=" + nrCi +
                ", mNrTac=" + nrTac +
                ", mNrCsiRsrp=" + nrCsiRsrp +
                ", mNrCsiRsrq=" + nrCsiRsrq +
                ", mNrCsiSinr=" + nrCsiSinr +
                ", mNrSsRsrp=" + nrSsRsrp +
                ", mNrSsRsrq=" + nrSsRsrq +
                ", mNrSsSinr=" + nrSsSinr +
                ", mNrPci=" + nrPci +
                ", mNrArfcn=" + nrArfcn +
                '}'
    }

    /**
     * Records which kind of reading produced the snapshot. NOT_AVAILABLE is the class's default,
     * while Builder requires a source to be passed explicitly.
     */
    enum class Source {
        NOT_AVAILABLE,
        CELL_INFO,
        CELL_LOCATION,
        CELL_LOCATION_SIGNAL_STRENGTH,
        MULTIPLE,;

        /**
         * Text form of each constant. The when has no else branch, so adding a constant fails to
         * compile until a branch is added here.
         */
        val string: String
            get() = when (this) {
                CELL_INFO -> "CELL_INFO"
                CELL_LOCATION -> "CELL_LOCATION"
                // This constant's text is not its name: it reads
                // CELL_LOCATION_PLUS_SIGNAL_STRENGTH, and NOT_AVAILABLE reads N/A; the other
                // constants match their names.
                CELL_LOCATION_SIGNAL_STRENGTH -> "CELL_LOCATION_PLUS_SIGNAL_STRENGTH"
                MULTIPLE -> "MULTIPLE"
                NOT_AVAILABLE -> "N/A"
            }


    }

}
