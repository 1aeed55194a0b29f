/*
 * Shows the splash layout, starts both ad SDKs and runs SplashScreenAsyncTask. onPause cancels the
 * task if it has not ended, and onResume runs it again when it was cancelled.
 */
package com.eltefen.ar_fr

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.eltefen.ar_fr.helpers.Helper
import com.eltefen.ar_fr.helpers.SplashScreenAsyncTask
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds

class SplashScreenActivity : AppCompatActivity() {
    private var asyncTask: SplashScreenAsyncTask? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws a RuntimeException when the running package name differs from Helper.getPackage.
        if (Helper.getPackage != packageName) {
            throw RuntimeException("error")
        }
        setContentView(R.layout.activity_splash_screen)

        MobileAds.initialize(this)
        AudienceNetworkAds.initialize(this)

        asyncTask = SplashScreenAsyncTask(this)
        asyncTask?.execute()
    }

    override fun onPause() {
        if (asyncTask != null && !asyncTask!!.taskEnded)
            asyncTask?.cancel()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A task that onPause cancelled starts again, so the splash still moves on.
        if (asyncTask?.cancelled == true) asyncTask?.execute()
    }
}
