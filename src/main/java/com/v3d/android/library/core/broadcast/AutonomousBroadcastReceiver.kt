/*
 * A BroadcastReceiver that registers and unregisters itself on the context it was built with,
 * using the subclass's intentFilter. The registered flag turns repeated calls to either method
 * into no-ops. @Synchronized on both keeps each flag check and its update together across threads.
 */
package com.v3d.android.library.core.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Handler

/**
 * BroadcastReceiver implementation that can be self register/unregister on context
 */
abstract class AutonomousBroadcastReceiver constructor(private val context: Context) : BroadcastReceiver() {

    protected abstract val intentFilter: IntentFilter

    var registered: Boolean =  false

    @Synchronized
    fun registerReceiver(broadcastPermission: String? = null, scheduler: Handler? = null) {
        if (!registered) {
            context.registerReceiver(this, intentFilter, broadcastPermission, scheduler)
            registered = true
        }
    }

    @Synchronized
    fun unregisterReceiver(){
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }
}
