/*
 * Loads one native ad, trying AdMob first and Facebook Audience Network after it, and shows it as
 * a plain headline with a call-to-action button in the container that belongs to the network that
 * filled. loadAdmobNativeAd and loadFanNativeAd call each other from their failure callbacks, so a
 * run of failures alternates between the two networks. Only the process-wide counter in the
 * companion stops this alternation. Each ad that is requested is kept in a field so that onDestroy
 * can release it. The caller should call onDestroy when the ad's screen goes away.
 */
package com.eltefen.ar_fr.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.eltefen.ar_fr.R
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Every argument may be null. A null context makes both load methods do nothing, and a null
 * container makes show drop the ad without displaying it.
 */
class NativeAdLoader(val context: Context?, val admobContainer: ViewGroup?, val fanContainer: NativeAdLayout?) {

    /**
     * Shared by every instance for the whole process, as BannerAdLoader's. Only the Facebook path
     * increments it, so after three Facebook native attempts both load methods do nothing.
     */
    companion object {
        private var adCount = 0
    }

    private var instance: NativeAdLoader? = null
    /**
     * Both fields hold the latest ad from each network, so that onDestroy can release it. Every
     * new request replaces the previous reference.
     */
    private var admobNativeAd: UnifiedNativeAd? = null
    private var fanNativeAd: NativeAd? = null

    /**
     * Builds at most one further loader per object, using the same context and containers, and
     * returns that same loader on every later call.
     */
    fun newInstance(): NativeAdLoader? {
        if (instance == null) instance = NativeAdLoader(context, admobContainer, fanContainer)
        return instance
    }

    fun loadAdmobNativeAd() {
        // If both networks keep failing, the chain runs AdMob, Facebook (count 1), AdMob, Facebook
        // (2), AdMob, Facebook (3), and then AdMob stops at count 3. That makes at most three
        // requests on each network per process.
        if (adCount <= 2 && context != null) {
            val adLoader = AdLoader.Builder(context, context.getString(R.string.admob_native_ad))
                .forUnifiedNativeAd { ad ->
                    admobNativeAd = ad
                    val adView = UnifiedNativeAdView(context)
                    // The order in which adContent adds its views decides these indexes: child 0
                    // is the headline and child 1 is the button.
                    val content = adContent(ad.headline, ad.callToAction)
                    adView.headlineView = content.getChildAt(0)
                    adView.callToActionView = content.getChildAt(1)
                    adView.addView(content)
                    // The ad is assigned after the asset views are set, so the view knows which
                    // children are the headline and the call to action.
                    adView.nativeAd = ad
                    show(admobContainer, adView)
                }
                .withAdListener(object : AdListener() {
                    // A failed AdMob native ad falls back to Facebook, and a failed Facebook one
                    // back to AdMob, until adCount ends the chain.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        loadFanNativeAd()
                    }
                })
                .build()
            adLoader.loadAd(ConsentUpdateInfoAdmob(context).adRequest())
        }
    }

    fun loadFanNativeAd() {
        if (adCount <= 2 && context != null) {
            // The counter goes up before the request is sent, so a request that never answers
            // still uses one of the three tries.
            adCount++
            AdSettings.addTestDevice("0ebb30af-d064-4739-8290-e0121c612d25")
            val nativeAd = NativeAd(context, context.getString(R.string.facebook_native_ad))
            // The ad is stored before it loads, so onDestroy reaches it even while the request is
            // still pending.
            fanNativeAd = nativeAd
            val fanListener = object : NativeAdListener {
                override fun onError(ad: Ad, adError: AdError) {
                    // The failed ad is released before the other network is tried.
                    nativeAd.destroy()
                    loadAdmobNativeAd()
                }

                override fun onAdLoaded(ad: Ad) {
                    val content = adContent(nativeAd.adHeadline, nativeAd.adCallToAction)
                    // Only the button is registered as clickable, so a tap on the headline does
                    // not count as an ad click.
                    nativeAd.registerViewForInteraction(content, listOf(content.getChildAt(1)))
                    show(fanContainer, content)
                }

                override fun onMediaDownloaded(ad: Ad) {}

                override fun onAdClicked(ad: Ad) {}

                override fun onLoggingImpression(ad: Ad) {}
            }
            nativeAd.buildLoadAdConfig().withAdListener(fanListener).build()
            nativeAd.loadAd()
        }
    }

    // The plainest view of a native ad: its headline and its call to action.
    private fun adContent(headline: String?, callToAction: String?): LinearLayout {
        // A LinearLayout is horizontal by default, so the headline and the button sit side by
        // side.
        val content = LinearLayout(context)
        content.addView(TextView(context).apply { text = headline })
        content.addView(Button(context).apply { text = callToAction })
        return content
    }

    // The container holds this ad alone, and is made visible only once the ad has loaded.
    private fun show(container: ViewGroup?, adView: View) {
        // Clearing the container first means a later load replaces the shown ad instead of
        // stacking a second one.
        container?.removeAllViews()
        container?.addView(adView)
        container?.visibility = View.VISIBLE
    }

    /**
     * Both calls are null-safe, so this also works when neither network was ever asked.
     */
    fun onDestroy() {
        admobNativeAd?.destroy()
        fanNativeAd?.destroy()
    }
}
