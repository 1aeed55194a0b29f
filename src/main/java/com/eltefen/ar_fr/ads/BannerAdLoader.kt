/*
 * Loads a banner into the given container. It tries the AdMob network first and switches to the
 * Facebook Audience Network when a load fails, so the two load methods call each other from their
 * failure callbacks. Each attempt replaces whatever view the container held, and the container is
 * made visible only once a banner has loaded. A process-wide counter limits how long the two
 * networks keep handing over to each other.
 */
package com.eltefen.ar_fr.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.eltefen.ar_fr.R
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class BannerAdLoader(val context: Context?, val container:ViewGroup?) {

    companion object{
        /**
         * Shared by every instance for the life of the process. Only loadFbBannerAd raises it and
         * nothing here lowers it, so once it passes 2 both load methods return without loading.
         * Starting from 0 with every load failing, the order is AdMob, Facebook (1), AdMob,
         * Facebook (2), AdMob, Facebook (3), and then the next AdMob call stops the chain.
         */
        private var adCount=0
    }

    fun loadAdmobBannerAd() {
        if (adCount<=2) {
            var adsUpdaterConsent: ConsentUpdateInfoAdmob =
                ConsentUpdateInfoAdmob(context)
            val adView = AdView(context)
            adView.adUnitId = context?.getString(R.string.admob_banner_ad)
            adView.adSize = AdSize.SMART_BANNER
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(i: Int) {
                    // The failed view is destroyed before the Facebook attempt, which puts its own
                    // view into the container in place of this one.
                    adView?.destroy()
                    loadFbBannerAd()
                }
                override fun onAdLoaded() {
                    container?.visibility = View.VISIBLE
                }
            }
            adView.loadAd(adsUpdaterConsent.adRequest())
            // Clearing first means the container holds only the newest banner, even while that
            // banner is still loading.
            container?.removeAllViews()
            container?.addView(adView)
        }
    }


    fun loadFbBannerAd() {
        if (adCount<=2) {
            adCount++
            AdSettings.addTestDevice("0ebb30af-d064-4739-8290-e0121c612d25");
            val fanAd = com.facebook.ads.AdView(
                context,
                context?.getString(R.string.facebook_banner_ad),
                com.facebook.ads.AdSize.BANNER_HEIGHT_50
            )
            val fanListener: com.facebook.ads.AdListener = object : com.facebook.ads.AdListener {
                override fun onError(ad: Ad, adError: AdError) {
                    fanAd?.destroy()
                    // Falls back to AdMob; the adCount check at the top of loadAdmobBannerAd is
                    // what ends the alternation.
                    loadAdmobBannerAd()
                    // Banner failed to load
                }

                override fun onAdLoaded(ad: Ad) {
                    container?.visibility = View.VISIBLE
                    // Banner is ready for render
                }

                override fun onAdClicked(ad: Ad) {
                    // Banner clicked
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Banner impression
                }
            }
            fanAd?.buildLoadAdConfig()?.withAdListener(fanListener)?.build()
            fanAd?.loadAd()
            container?.removeAllViews()
            container?.addView(fanAd)
        }
    }

}
