/*
 * Base for a source that monitors only while it has listeners: adding a callback starts monitoring
 * once permissions allow, and removing the last one stops it. canStart and canStop both test
 * running, so start and stop alternate. Subclasses supply start, stop, their permissions and an
 * optional soft reboot.
 */
package com.v3d.android.library.core.provider

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.HandlerThread

import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat

import com.v3d.android.library.logger.EQLog

import java.util.HashSet
import java.util.LinkedHashSet

abstract class InformationProvider<C : InformationProviderCallback> {

    val TAG: String = javaClass.simpleName

    val context: Context
    val handler: Handler

    /**
     * Started only by the one-argument constructor; release quits it.
     */
    private val handlerThread = HandlerThread(TAG)

    private var _callbacks: HashSet<C> = LinkedHashSet()
    var running: Boolean = false

    constructor(context: Context) {
        this.context = context
        handlerThread.start()
        this.handler = Handler(handlerThread.looper)
    }

    constructor(context: Context, handler: Handler) {
        this.context = context
        this.handler = handler
    }

    /**
     * Returns a copy, so callers cannot change the set and their iteration ignores later adds or
     * removals.
     */
    val callbacks: Set<C>
        get() = _callbacks.toSet()

    open fun addCallback(callback: C): Boolean = synchronized(this) {
        EQLog.v(TAG, "Adding callback $callback to $this")
        // A duplicate returns false and leaves monitoring untouched.
        _callbacks.add(callback).also {
            if (it && canStart()) {
                startMonitoring()
            }
        }
    }

    @CallSuper
    protected open fun canStart(): Boolean {
        return !running && hasRequiredPermissions() && callbacks.isNotEmpty()
    }

    @Synchronized
    @CallSuper
    protected fun startMonitoring() {
        // Set before start() so a canStart check made during start already sees the provider as
        // running.
        running = true
        EQLog.v(TAG, "Starting $this")
        start()
        EQLog.v(TAG, "Started $this")
    }

    open fun removeCallback(callback: C): Boolean = synchronized(this) {
        EQLog.v(TAG, "Removing callback $callback to $this")
        _callbacks.remove(callback).also {
            if (it && canStop()) {
                stopMonitoring()
            }
        }
    }

    protected abstract fun start()

    @CallSuper
    protected fun canStop(): Boolean {
        return running && callbacks.isEmpty()
    }

    @Synchronized
    @CallSuper
    protected fun stopMonitoring() {
        EQLog.v(TAG, "Stopping $this")
        stop()
        EQLog.v(TAG, "Stopped $this")
        running = false
    }

    protected abstract fun stop()

    private fun canSoftReboot(): Boolean {
        return running && needSoftReboot()
    }

    fun release() {
        when {
            // quitSafely, on API 18 and later, lets messages already due run before the looper
            // ends; older versions drop all pending messages.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 -> handlerThread.quitSafely()
            else -> handlerThread.quit()
        }
    }

    protected fun hasRequiredPermissions(): Boolean {
        // True when every required permission is granted and, if any anyOf permissions are listed,
        // at least one of them is; two empty arrays mean no gate.
        return requiredPermissions().all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        } && anyOfPermissions().let { permissions ->
            permissions.isEmpty() || permissions.any { permission ->
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    open fun requiredPermissions(): Array<String> {
        return emptyArray()
    }

    open fun anyOfPermissions(): Array<String> {
        return emptyArray()
    }

    @CallSuper
    open fun onPermissionsChanged() {
        // Tried in this order: start if now allowed, soft reboot if running and the subclass asks
        // for it, else stop only if running with no callbacks.
        if (canStart()) {
            startMonitoring()
        } else if (canSoftReboot()) {
            softReboot()
        } else if (canStop()) {
            stopMonitoring()
        }
    }

    open fun needSoftReboot(): Boolean {
        return false
    }

    open fun softReboot() {
        // Nothing to do by default
    }
}
