/*
 * Runs a block on the handler's looper, inline if already on that thread, else posted; with
 * synchronously set, the caller waits on a latch until the block has run.
 */
package com.v3d.android.library.core.extensions

import android.os.Handler
import android.os.Looper

import java.util.concurrent.CountDownLatch

fun Handler.post(runnable: () -> Unit, synchronously: Boolean = false) {
    if (looper == Looper.myLooper()) {
        runnable()
    } else {
        val synchroLocker = CountDownLatch(1)
        this.post {
            runnable()
            if (synchronously) {
                synchroLocker.countDown()
            }
        }
        if (synchronously) {
            synchroLocker.await()
        }
    }
}
