/*
 * Robolectric tests for the interstitial, native and banner ad loaders. The noFill flags make
 * AdMob or Facebook requests go unfilled, and settle runs the main looper until the ad callbacks
 * have arrived. Because each test inherits resetAppState, every test starts with zeroed ad
 * counters.
 */
package com.eltefen.ar_fr

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.eltefen.ar_fr.ads.BannerAdLoader
import com.eltefen.ar_fr.ads.InterstitialAdLoader
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AdsTest : AppTest() {
    @Test
    fun interstitialLoadsAtTheFifthAndTenthCountAndShowsOnce() {
        val ad = InterstitialAdLoader(start(AboutAppActivity::class.java))
        // Four counts must not start a load. idle() runs anything already queued, so a load
        // started too early would show up here.
        repeat(4) { ad.adCount() }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ad.isLoadedAd())
        // The fifth count starts the interstitial load.
        ad.adCount()
        assertTrue(settle { ad.isLoadedAd() })
        ad.show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Showing the ad uses it up, so the loaded flag drops until the next load.
        assertFalse(ad.isLoadedAd())
        ShadowDialog.getLatestDialog().dismiss()
        // These are counts six to ten. At the tenth the load starts again, and the stored AdCount
        // preference is back to 0.
        repeat(5) { ad.adCount() }
        assertTrue(settle { ad.isLoadedAd() })
        assertEquals(0, prefs.getInt("AdCount", -1))
        ad.show()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun interstitialFallsBackToTheOtherNetworkWithinItsCount() {
        val ad = InterstitialAdLoader(start(AboutAppActivity::class.java))
        MobileAds.noFill = true
        AudienceNetworkAds.noFill = true
        ad.loadAdmobAd()
        val looper = shadowOf(Looper.getMainLooper())
        var answers = 0
        // Each looper task here is one network's failed answer. The cap of 10 stops a chain that
        // never ended from hanging the test, and exactly 3 answers shows that the fallback stays
        // within the loader's own count.
        while (!looper.isIdle && answers < 10) looper.runOneTask().also { answers++ }
        assertEquals(3, answers)
        assertFalse(ad.isLoadedAd())
        // Zeroing the counters lets the loader try again. This time only AdMob is unfilled, so the
        // ad is expected to come from Facebook.
        resetAppState()
        MobileAds.noFill = true
        ad.loadAdmobAd()
        assertTrue(settle { ad.isLoadedAd() })
    }

    @Test
    fun nativeAdShowsFromAdmobOrElseFromFacebook() {
        // In the first pass AdMob fills and only its container shows. In the second pass AdMob is
        // unfilled and only the Facebook container shows. Each pass opens a fresh card screen.
        for (noFill in listOf(false, true)) {
            MobileAds.noFill = noFill
            val cards = start(CardWordsActivity::class.java, Intent().putExtra("keyWord", "livre"))
            val shown = listOf(R.id.native_admob_ad_container, R.id.native_fan_ad_container).map { cards.findViewById<View>(it) }
            assertTrue(settle { shown.any { it.visibility == View.VISIBLE } })
            assertEquals(listOf(!noFill, noFill), shown.map { it.visibility == View.VISIBLE })
        }
    }

    @Test
    fun bannerShowsFromAdmobOrElseFromFacebook() {
        val about = start(AboutAppActivity::class.java)
        for (noFill in listOf(false, true)) {
            MobileAds.noFill = noFill
            // The container starts GONE, so a VISIBLE container proves the loader itself displayed
            // the banner.
            val container = FrameLayout(about).apply { visibility = View.GONE }
            BannerAdLoader(about, container).loadAdmobBannerAd()
            assertTrue(settle { container.visibility == View.VISIBLE })
            // The class of the first child tells which network filled the banner.
            val network = if (noFill) com.facebook.ads.AdView::class.java else com.google.android.gms.ads.AdView::class.java
            assertTrue(network.isInstance(container.getChildAt(0)))
        }
    }
}
