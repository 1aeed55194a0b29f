/*
 * Paces interstitial ads. A counter in shared preferences rises once per adCount call while no ad
 * is waiting; it starts a Facebook load at 5 and an AdMob load at 10, then restarts from 0. A
 * failed load hands over to the other network, up to three attempts in all, and show displays the
 * ad from whichever network was last asked if that ad is ready. loadedAd, isAdmobAd and count live
 * in the companion, so every instance shares them, and the SDK callbacks set loadedAd on success
 * and failure.
 */
package com.eltefen.ar_fr.ads

import android.content.Context
import android.content.SharedPreferences
import com.eltefen.ar_fr.R
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError

class InterstitialAdLoader(val context: Context?) {

    companion object {
        /**
         * True between a successful load and the next show; while it is true, adCount stops
         * counting.
         */
        var loadedAd=false
        /**
         * Names the network of the most recent load attempt, which is the one show tries to
         * display.
         */
        private var isAdmobAd = false
        /**
         * Counts attempts since the last scheduled load, and each load method raises it before
         * trying. After a reset to 0: Facebook (1) fails, AdMob (2) fails, Facebook (3) fails, and
         * the check count<=2 then stops any further fallback.
         */
        private var count=0//handling failed ad purpose
    }

    private var admobInterstitialAd: InterstitialAd? = null
    private var fbInterstitialAd: com.facebook.ads.InterstitialAd? = null
    private val prefs: SharedPreferences?

    init {
        prefs = context?.getSharedPreferences(context.packageName + ".data", Context.MODE_PRIVATE)
    }


    fun isLoadedAd():Boolean{
        return loadedAd
    }

    fun adCount() {
        if (!loadedAd){
            // apply updates the in-memory value at once, so the reads below already see the raised
            // count.
            prefs?.edit()?.putInt("AdCount", prefs.getInt("AdCount", 0) + 1)?.apply()
            if (prefs!=null) {
                // Example: calls 1 to 4 only count and call 5 loads a Facebook ad. Counting
                // resumes after that ad is shown or fails to load, and call 10 loads AdMob.
                if (prefs.getInt("AdCount", 0) == 5
                    || prefs.getInt("AdCount", 0) == 10
                ) {
                    count=0//reset value for failed ad handling purpose
                    load()
                }
            }
        }
    }

    private fun load() {
        val savedAdCount: Int? = prefs?.getInt("AdCount", 0)
        if (savedAdCount==5) {
            loadFanAd()
        } else if (savedAdCount==10) {
            loadAdmobAd()
            // The reset makes the cycle repeat, so the next Facebook load comes five counted calls
            // later.
            prefs?.edit()?.putInt("AdCount", 0)?.apply()
        }
    }

    fun loadAdmobAd() {
        isAdmobAd = true
        count++
        try {
            if (context != null) {
                // With a null context, any earlier instance stays in place and the safe calls
                // below act on it.
                admobInterstitialAd = InterstitialAd(context)
            }
            admobInterstitialAd?.adUnitId = context?.getString(R.string.admob_interstitial_ad)
            admobInterstitialAd?.adListener = object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    loadedAd = false
                    // Falls back to Facebook while the shared attempt count allows it.
                    if (count<=2) {
                        loadFanAd()
                    }
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    loadedAd = true
                }
            }
            val adConsent = ConsentUpdateInfoAdmob(context)
            admobInterstitialAd?.loadAd(adConsent.adRequest())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadFanAd() {
        isAdmobAd = false
        count++
        AdSettings.addTestDevice("3765f4fb-2711-4c68-a371-86511d6bc382");
        try {
            if (context != null) {
                fbInterstitialAd = com.facebook.ads.InterstitialAd(
                    context,
                    context.getString(R.string.facebook_interstitial_ad)
                )
            }
            val fanAdListener: InterstitialAdListener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    // Interstitial displayed callback
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    // Interstitial dismissed callback
                }

                override fun onAdLoaded(ad: Ad) {
                    loadedAd = true
                    // Interstitial ad is loaded and ready to be displayed
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }

                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback
                    fbInterstitialAd?.destroy()
                    loadedAd = false
                    if (count<=2) {
                        loadAdmobAd()
                    }
                }
            }
            fbInterstitialAd?.buildLoadAdConfig()?.withAdListener(fanAdListener)?.build();
            fbInterstitialAd?.loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun show() {
        try {
            // A ready ad from the other network is not shown, because only the last-asked network
            // is checked.
            if (isAdmobAd) {
                if (admobInterstitialAd != null && admobInterstitialAd?.isLoaded == true) {
                    admobInterstitialAd?.show()
                }
            } else {
                if (fbInterstitialAd != null && fbInterstitialAd?.isAdLoaded == true) {
                    fbInterstitialAd?.show()
                }
            }
        } catch (e: Exception) {
            e.stackTrace
        }
        // Cleared even when nothing was shown, so adCount starts counting again after every show
        // call.
        loadedAd = false
    }

    fun onDestroy() {
        // Only the Facebook ad is released here.
        if (fbInterstitialAd != null) {
            fbInterstitialAd?.destroy()
        }
    }
}
