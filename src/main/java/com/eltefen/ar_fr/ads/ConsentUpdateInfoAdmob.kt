/*
 * Answers whether the user is in the EEA from the app's shared preferences. It asks the Google
 * consent SDK only the first time and caches that answer, and it builds the AdMob ad requests that
 * the loaders send.
 */
package com.eltefen.ar_fr.ads

import android.content.Context
import android.content.SharedPreferences
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.ads.AdRequest

class ConsentUpdateInfoAdmob(private val context: Context?) {
    private val prefs: SharedPreferences?

    init {
        prefs = context?.getSharedPreferences(context.packageName + ".data", Context.MODE_PRIVATE)
    }

    fun checkEEA(): Boolean {
        val inEEA: Boolean
        // isChecked marks that isUserFromEEA already holds a cached answer.
        if (prefs?.getBoolean("isChecked", false) == true) {
            inEEA = prefs?.getBoolean("isUserFromEEA", false) ?: false
        } else {
            val consentInfo = ConsentInformation.getInstance(context)
            // An unknown location counts as inside the EEA, and that answer is what gets cached.
            inEEA = consentInfo.isRequestLocationInEeaOrUnknown
            prefs?.edit()?.putBoolean("isUserFromEEA", inEEA)?.apply()
            prefs?.edit()?.putBoolean("isChecked", true)?.apply()
        }
        return inEEA
    }

    fun adRequest(): AdRequest {
        val builder = AdRequest.Builder()
        builder.addTestDevice("4AE55A38C63FA997892AF053575D1732")
        return builder.build()
    }
}
