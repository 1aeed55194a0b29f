/*
 * Three-step contract for background work whose result is a nullable Boolean.
 */
package com.eltefen.ar_fr.helpers

interface CallBack {
    fun beforeBackgroundTask()
    fun backgroundTask(): Boolean?
    fun afterBackgroundTask(isCompleted: Boolean?)
}
