// Stand-in for the native ads of Google's mobile-ads SDK: only the members the app calls.
package com.google.android.gms.ads.formats

import android.content.Context
import android.view.View
import android.widget.FrameLayout

class UnifiedNativeAd(headline: String, callToAction: String) {
    var headline: String? = headline
        private set
    var callToAction: String? = callToAction
        private set

    fun destroy() {
        headline = null
        callToAction = null
    }

    fun interface OnUnifiedNativeAdLoadedListener {
        fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd)
    }
}

class UnifiedNativeAdView(context: Context) : FrameLayout(context) {
    var headlineView: View? = null
    var callToActionView: View? = null
    var nativeAd: UnifiedNativeAd? = null
}
