package com.v3d.android.library.radio.radio

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellInfo
import android.telephony.TelephonyManager

import androidx.core.content.ContextCompat

import com.v3d.android.library.logger.EQLog
import com.v3d.android.library.radio.radio.helper.TelephonyManagerHelper

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * This class Start / Stop timer to periodically call requestCellInfoUpdate() or allCellInfo().
 * @constructor Return an instance of [RadioInformationProviderTimer].
 * @param context The [Context] to be used.
 * @param telephonyManager The [TelephonyManager] to be used.
 * @param radioInformationManager The [RadioInformationManager] to be used.
 */
class RadioInformationProviderTimer(context: Context,
                                    private val telephonyManager: TelephonyManager,
                                    private val radioInformationManager: RadioInformationManager?) : ContextWrapper(context) {

    companion object {
        /**
         * Polling period in milliseconds.
         */
        private const val TIMER_TASK_PERIOD = 1000L
    }

    /**
     * A null timer means stopped. isRunning() relies on this without holding the lock.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    /**
     * A single thread runs the cell reads and their processing one at a time, in submission order,
     * off the timer thread.
     */
    private val executorService : ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Start the timer to periodically call requestCellInfoUpdate() or allCellInfo() every 1000ms.
     * @return true if timer has been started, false if timer is already started.
     */
    @Synchronized
    fun start(): Boolean {
        if (null == timer) {
            // A Timer cannot be rescheduled once cancelled, so every start after a stop builds a
            // new one. The first run has no delay, and later runs are at a fixed rate of one per
            // second.
            timer = Timer(this::class.java.simpleName)
            timerTask = RadioInformationProviderTimerTask(this)
            timer?.scheduleAtFixedRate(this.timerTask, 0, TIMER_TASK_PERIOD)
            return true
        }

        return false
    }

    /**
     * Check if timer is running.
     * @return true if timer is running, false else.
     */
    fun isRunning(): Boolean {
        return null != timer
    }

    /**
     * This methods calls Radio API manually to force [RadioInformation] update.
     */
    fun forceRadioUpdate() {
        EQLog.v("RadioPhoneStateListener", "forceRadioUpdate")

        // On Q and above with fine location, cells are requested asynchronously. Without fine
        // location, the coarse-location branch below is tried even on Q and above. Without either
        // permission, nothing happens.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager.requestCellInfoUpdate(executorService,
                    object : TelephonyManager.CellInfoCallback() {
                        override fun onCellInfo(cellInfo: MutableList<CellInfo>) {
                            // The permission is checked again on delivery, because it can be
                            // revoked between the request and the callback.
                            if(ContextCompat.checkSelfPermission(this@RadioInformationProviderTimer, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                // If radioInformationManager is null, the safe call skips the
                                // helper calls in its arguments, so nothing is read.
                                radioInformationManager?.computeCellInfos(cellInfo,
                                        TelephonyManagerHelper.getNetworkType(this@RadioInformationProviderTimer, telephonyManager),
                                        TelephonyManagerHelper.getSignalStrength(telephonyManager),
                                        TelephonyManagerHelper.getServiceState(this@RadioInformationProviderTimer, telephonyManager, radioInformationManager))
                            }
                        }
                    })
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            executorService.submit {
                // The permission is checked again, because the task may run after the permission
                // has been revoked.
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // This read is synchronous, which is why it runs on the executor and not on
                    // the timer thread.
                    val cellInfos = telephonyManager.allCellInfo

                    radioInformationManager?.computeCellInfos(cellInfos,
                            TelephonyManagerHelper.getNetworkType(this, telephonyManager),
                            TelephonyManagerHelper.getSignalStrength(telephonyManager),
                            TelephonyManagerHelper.getServiceState(this, telephonyManager, radioInformationManager))
                }
            }
        }
    }

    /**
     * Stop the timer to periodically call requestCellInfoUpdate() or allCellInfo().
     */
    @Synchronized
    fun stop() {
        if (null != timer) {
            if (null != timerTask) {
                // The task is cancelled before the timer, and both references are cleared, so a
                // later start() creates fresh ones.
                this.timerTask?.cancel()
                this.timerTask = null
            }
            this.timer?.cancel()
            this.timer = null
        }
    }

    /**
     * A class extending [TimerTask] used to periodically call [RadioInformationProviderTimer.forceRadioUpdate].
     */
    class RadioInformationProviderTimerTask(private val radioInformationProviderTimer: RadioInformationProviderTimer) : TimerTask() {
        override fun run() {
            // This runs on the timer thread.
            radioInformationProviderTimer.forceRadioUpdate()
        }
    }
}
