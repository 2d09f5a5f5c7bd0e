/*
 * Turns telephony snapshots (cell info lists, cell location, signal strength, service state) into
 * CellInformation models on a background executor and reports changes through Callback. Results go
 * into two slots: the cell-info list written by computeCellInfos, and the single location-based
 * cell written by computeCellLocation and computeSignalStrength. Those two methods each cache
 * their raw input so the other can pair it with its own latest value. allCellInformations merges
 * both slots and drops entries older than DELAY. @Synchronized only serializes task submission, so
 * the order in which state is updated follows the executor.
 */
package com.v3d.android.library.radio.radio

import android.content.Context
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.CellLocation
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import androidx.annotation.RestrictTo
import com.v3d.android.library.core.OpenForTesting
import com.v3d.android.library.radio.radio.helper.CellInfoHelper
import com.v3d.android.library.radio.radio.helper.CellLocationHelper
import com.v3d.android.library.radio.radio.helper.NetworkTypeHelper
import com.v3d.android.library.radio.radio.helper.TelephonyManagerHelper
import com.v3d.android.library.radio.radio.model.CellInformation
import com.v3d.android.library.radio.radio.processing.factory.RadioProcessorRepository
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

@OpenForTesting
class RadioInformationManager(
        private val context: Context,
        private val telephonyManager: TelephonyManager,
        private val radioProcessorRepository: RadioProcessorRepository,
        private val carrierAggregation4GBroadcastReceiver: CarrierAggregation4GBroadcastReceiver,
        private val executorService: ExecutorService,
        private val callback: Callback
) {

    companion object {
        const val TAG = "RadioInformationManager"
        /**
         * 60,000 ms, i.e. one minute, is the age limit applied in allCellInformations.
         */
        const val DELAY = 1000L * 60
    }

    /**
     * The last raw location and signal strength accepted by the location and signal paths. Each is
     * preferred over the argument of the opposite method.
     */
    private var cellLocation: CellLocation? = null
    private var signalStrength: SignalStrength? = null

    internal var cellLocationInformation: CellInformation? = null

    internal var serviceState: ServiceState? = null

    /**
     * Replaced as a whole when a new list differs, and cleared by stop().
     */
    internal var _cellInfoInformations: MutableList<CellInformation> = emptyList<CellInformation>().toMutableList()
    /**
     * A copy is returned, so the "previous" list handed to the callback is not affected by a later
     * clear in stop().
     */
    private val cellInfoInformations: List<CellInformation>
        get() = _cellInfoInformations.toList()

    // Only informations younger than DELAY are returned
    val allCellInformations: List<CellInformation>
        get() {
            // Example: at now = 1,000,000, entries with timestamp > 940,000 are kept, and one
            // stamped exactly 940,000 is dropped. The location-based cell is appended after the
            // cell-info list.
            val currentTimeMillis = System.currentTimeMillis()
            val cellInformations = _cellInfoInformations.toMutableList().apply {
                cellLocationInformation?.run {
                    add(this)
                }
            }
            return cellInformations.filter {
                it.timestamp > currentTimeMillis - DELAY
            }.toList()
        }


    @Synchronized
    fun computeCellInfos(cellInfos: List<CellInfo>?, networkType: Int, signalStrength: SignalStrength?, serviceState: ServiceState?): Future<*> {
        return executorService.submit {
            // Below API 17 the submitted task does nothing, so the list never changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Keep registered cells, and NR cells from Android Q on
                val registeredCellInfos = (cellInfos ?: emptyList()).filterNot {
                    if (!it.isRegistered) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            true
                        } else {
                            it !is CellInfoNr
                        }
                    } else false
                }
                // The raw network type is resolved together with the carrier-aggregation receiver
                // before conversion.
                val informations = CellInfoHelper.convertCellInformations(registeredCellInfos, signalStrength, serviceState,
                        NetworkTypeHelper.getInstance().getNetworkType(networkType, carrierAggregation4GBroadcastReceiver),
                        radioProcessorRepository)
                // List equality is element-wise equals. The previous snapshot is taken before
                // replacement so the callback gets both lists.
                if (informations != cellInfoInformations) {
                    val currentCellInfoInformations = cellInfoInformations
                    _cellInfoInformations = informations.toMutableList()
                    callback.onCellInformationsChanged(currentCellInfoInformations, informations)

                }
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    @Synchronized
    fun computeCellLocation(cellLocation: CellLocation?, signalStrength: SignalStrength?, networkType: Int, networkOperator: String?, serviceState: ServiceState?): Future<*> {
        return executorService.submit {
            // Only the generation of the resolved network type is used for conversion.
            val gen = NetworkTypeHelper.getInstance().getNetworkType(networkType).generation
            // A signal strength cached by computeSignalStrength wins, and the argument is used
            // only until one has been stored.
            val signalStrengthToUse = this.signalStrength ?: signalStrength
            val cellInformation = CellLocationHelper.convertCellLocation(cellLocation, signalStrengthToUse, serviceState, gen, networkOperator, radioProcessorRepository)
            // If conversion returns null, nothing is stored and the location is not cached.
            cellInformation?.run {
                // A first or different result replaces the stored cell, caches the raw location
                // and notifies with the previous value, which is null the first time.
                if (cellLocationInformation == null || cellLocationInformation != this) {
                    val currentCellLocationInformation = cellLocationInformation
                    cellLocationInformation = this
                    this@RadioInformationManager.cellLocation = cellLocation
                    callback.onCellInformationChanged(currentCellLocationInformation, this)
                }
                if (cellLocationInformation == null) {
                    this@RadioInformationManager.cellLocation = cellLocation
                }
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.TESTS)
    @Synchronized
    fun computeSignalStrength(cellLocation: CellLocation?, signalStrength: SignalStrength?, networkType: Int, networkOperator: String?, serviceState: ServiceState?): List<Future<*>> {
        val signalStrengthFuture = executorService.submit {
            val gen = NetworkTypeHelper.getInstance().getNetworkType(networkType).generation
            // Mirror of computeCellLocation: a location cached there takes precedence over the
            // argument.
            val cellLocationToUser = this.cellLocation ?: cellLocation
            val cellInformation = CellLocationHelper.convertCellLocation(cellLocationToUser, signalStrength, serviceState, gen, networkOperator, radioProcessorRepository)
            if (cellInformation != null && (cellLocationInformation == null || cellLocationInformation != cellInformation)) {
                val currentCellLocationInformation = cellLocationInformation
                cellLocationInformation = cellInformation
                this.signalStrength = signalStrength
                callback.onCellInformationChanged(currentCellLocationInformation, cellInformation)
            } else if (cellLocationInformation == null) {
                this.signalStrength = signalStrength
            }
        }

        // Also refreshes the cell-info list, reading current values from the TelephonyManager
        // rather than the arguments. Both futures are returned so callers can wait on them.
        return listOf(signalStrengthFuture,
                computeCellInfos(TelephonyManagerHelper.getAllCellInfo(context, telephonyManager), networkType,
                        TelephonyManagerHelper.getSignalStrength(telephonyManager),
                        TelephonyManagerHelper.getServiceState(context, telephonyManager, this)))
    }

    @Synchronized
    fun stop() {
        // Clearing runs on the executor, so it happens after computations already queued. The
        // location-based cell and the raw caches are left untouched.
        executorService.submit {
            _cellInfoInformations.clear()
        }
    }

    @OpenForTesting
    interface Callback {
        fun onCellInformationsChanged(previousCellInformations: List<CellInformation?>, currentCellInformations: List<CellInformation?>)
        fun onCellInformationChanged(previousCellInformation: CellInformation?, currentCellInformation: CellInformation)
    }
}
