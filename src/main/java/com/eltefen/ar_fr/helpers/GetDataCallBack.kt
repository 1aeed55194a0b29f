/*
 * Same three-step contract as CallBack, but the background result is a WordsArray list.
 */
package com.eltefen.ar_fr.helpers

import java.util.ArrayList

interface GetDataCallBack {
    fun beforeBackgroundTask()
    fun backgroundTask() : ArrayList<WordsArray>?
    fun afterBackgroundTask(wordsArrayList: ArrayList<WordsArray>?)
}
