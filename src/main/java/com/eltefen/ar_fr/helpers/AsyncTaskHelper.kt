/*
 * Runs a GetDataCallBack's three steps: beforeBackgroundTask on the calling thread, backgroundTask
 * on a new thread, then afterBackgroundTask with that list, posted to the main looper unless
 * cancel came first.
 */
package com.eltefen.ar_fr.helpers

import android.os.Handler
import android.os.Looper

internal class AsyncTaskHelper(private val callBack: GetDataCallBack?) {
    private var isCanceled: Boolean = false
    fun cancel() {
        isCanceled = true
    }

    fun start() {
        try {
            callBack?.beforeBackgroundTask()
            val thread = Thread(Runnable {
                val array = callBack?.backgroundTask()
                val uiHandler = Handler(Looper.getMainLooper())
                uiHandler.post {
                    // Cancel only drops delivery of the result; the background work itself still
                    // runs.
                    if (isCanceled.not())
                        callBack?.afterBackgroundTask(array) }
            })
            thread.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
