// Stand-in for Facebook's Audience Network SDK: only the members the app calls. A load answers
// later on the main thread, to the listener given to withAdListener: a fill with the placeholder
// "Ad" box, or no fill once a test sets AudienceNetworkAds.noFill.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.placeholderAd
import com.google.android.gms.ads.showInterstitial

object AudienceNetworkAds {
    var noFill = false
    /**
     * Does nothing here, while the real SDK's initialize sets up Audience Network.
     */
    fun initialize(context: Context?) {}
}

object AdSettings {
    fun addTestDevice(deviceIdHash: String) {}
}

enum class AdSize { BANNER_HEIGHT_50 }

interface Ad

class AdError(val errorCode: Int, val errorMessage: String)

interface AdListener {
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad)
}

class NativeAdLayout(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

/** The load config of one ad, its builder too: it keeps the listener and answers a load. */
class LoadAdConfig(private val ad: Ad) {
    internal var listener: AdListener? = null
    internal var isAdLoaded = false

    fun withAdListener(listener: AdListener) = apply { this.listener = listener }
    fun build() = this

    internal fun load(onFill: () -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (AudienceNetworkAds.noFill) listener?.onError(ad, AdError(1001, "No fill"))
            else if (listener != null) {
                isAdLoaded = true
                onFill()
                listener?.onAdLoaded(ad)
            }
        }
    }

    internal fun destroy() {
        listener = null
        isAdLoaded = false
    }
}

class AdView(context: Context?, placementId: String?, adSize: AdSize) : FrameLayout(context!!), Ad {
    private val config = LoadAdConfig(this)
    fun buildLoadAdConfig() = config
    fun loadAd() = config.load { addView(placeholderAd(context)) }

    fun destroy() {
        config.destroy()
        removeAllViews()
    }
}

class InterstitialAd(private val context: Context, placementId: String) : Ad {
    private val config = LoadAdConfig(this)
    val isAdLoaded get() = config.isAdLoaded
    fun buildLoadAdConfig() = config
    fun loadAd() = config.load {}

    /**
     * No call here ever reaches onInterstitialDismissed or onLoggingImpression, unlike the real
     * SDK, which reports when the ad is closed and when an impression is logged.
     */
    fun show() {
        if (config.isAdLoaded) {
            config.isAdLoaded = false
            showInterstitial(context)
            (config.listener as? InterstitialAdListener)?.onInterstitialDisplayed(this)
        }
    }

    fun destroy() = config.destroy()
}

class NativeAd(context: Context, placementId: String) : Ad {
    private val config = LoadAdConfig(this)
    val adHeadline get() = if (config.isAdLoaded) "Ad" else null
    val adCallToAction get() = if (config.isAdLoaded) "Open" else null
    fun buildLoadAdConfig() = config
    fun loadAd() = config.load {}
    /**
     * Registers nothing here, so no clicks are tracked, unlike the real SDK, which tracks
     * interaction on the given views.
     */
    fun registerViewForInteraction(view: View, clickableViews: List<View>) {}
    fun destroy() = config.destroy()
}
