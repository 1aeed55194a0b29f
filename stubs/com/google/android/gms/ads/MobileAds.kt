// Stand-in for Google's mobile-ads SDK (not served by Maven Central): only the members the app
// calls. A load answers later on the main thread, filling with a placeholder "Ad" box, or with no
// fill once a test sets MobileAds.noFill.
package com.google.android.gms.ads

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.formats.UnifiedNativeAd

object MobileAds {
    var noFill = false
    fun initialize(context: Context?) {}
}

/** The placeholder every stand-in ad shows: a small solid box with the word "Ad". */
fun placeholderAd(context: Context): View = TextView(context).apply {
    text = "Ad"
    gravity = Gravity.CENTER
    setTextColor(Color.WHITE)
    setBackgroundColor(Color.rgb(255, 143, 0))
    minHeight = 120
}

/** Shows an interstitial stand-in: the placeholder in a dialog of its own. */
fun showInterstitial(context: Context) = Dialog(context).apply { setContentView(placeholderAd(context)); show() }

internal fun answer(listener: () -> AdListener?, onFill: () -> Unit) {
    Handler(Looper.getMainLooper()).post {
        if (MobileAds.noFill) listener()?.onAdFailedToLoad(LoadAdError(3, "No fill."))
        else {
            onFill()
            listener()?.onAdLoaded()
        }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun addTestDevice(deviceId: String) = this
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) = onAdFailedToLoad(loadAdError.code)
}

class AdSize private constructor() {
    companion object {
        val SMART_BANNER = AdSize()
    }
}

class AdView(context: Context?) : FrameLayout(context!!) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null

    fun loadAd(request: AdRequest) = answer({ adListener }) { addView(placeholderAd(context)) }

    fun destroy() {
        adListener = null
        removeAllViews()
    }
}

class InterstitialAd(private val context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) = answer({ adListener }) { isLoaded = true }

    fun show() {
        if (isLoaded) {
            isLoaded = false
            showInterstitial(context)
        }
    }
}

class AdLoader private constructor(private val builder: Builder) {
    fun loadAd(request: AdRequest) = answer({ builder.listener }) {
        builder.onLoaded?.onUnifiedNativeAdLoaded(UnifiedNativeAd("Ad", "Open"))
    }

    class Builder(context: Context, adUnitId: String) {
        internal var onLoaded: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener? = null
        internal var listener: AdListener? = null
        fun forUnifiedNativeAd(listener: UnifiedNativeAd.OnUnifiedNativeAdLoadedListener) = apply { onLoaded = listener }
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(this)
    }
}
