/*
 * Drives the start-up flow under Robolectric: a SplashScreenAsyncTask is built by hand on an
 * activity that was never set up, executed, and then the main looper is advanced to see which
 * activity it starts next. Tests that set GDPR_consent to true expect MainActivity, and the others
 * expect ConsentGDPRActivity. The ad tests wait for InterstitialAdLoader.loadedAd before moving
 * the clock, so an ad is already loaded when the task's wait ends. The last test checks the
 * consent screen itself: its policy link, its two buttons and the stored agreement.
 */
package com.eltefen.ar_fr

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.widget.TextView
import com.eltefen.ar_fr.ads.ConsentGDPRActivity
import com.eltefen.ar_fr.ads.InterstitialAdLoader
import com.eltefen.ar_fr.helpers.SplashScreenAsyncTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class StartTest : AppTest() {
    /**
     * Only builds the activity without any lifecycle calls, because setup() throws on the package
     * check that the first test asserts.
     */
    private fun splash() = Robolectric.buildActivity(SplashScreenActivity::class.java).get()

    @Test
    fun splashStopsOnItsPackageCheck() {
        val error = assertThrows(RuntimeException::class.java) {
            Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        }
        // The message is matched exactly, so a RuntimeException with any other message from setup
        // fails this test.
        assertEquals("error", error.message)
    }

    @Test
    fun taskPreparesTheDatabaseAndAsksForConsentFirst() {
        val splash = splash()
        val task = SplashScreenAsyncTask(splash)
        task.execute()
        assertTrue(settle { task.taskEnded })
        assertEquals(ConsentGDPRActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(splash.isFinishing)
        // The task must leave the database at exactly this file name, so renaming the database
        // file breaks this check.
        assertTrue(app.getDatabasePath("dictionary_ar_fr-v4.db").exists())
        assertTrue(prefs.getBoolean("isChecked", false))
    }

    @Test
    fun taskWithConsentOpensMainAfterItsWaitShowingTheLoadedAd() {
        prefs.edit().putBoolean("GDPR_consent", true).commit()
        val splash = splash()
        val task = SplashScreenAsyncTask(splash)
        task.execute()
        settle { InterstitialAdLoader.loadedAd }
        // 7400 ms leaves the task unfinished and 100 ms more ends it, so the task's wait ends
        // after 7400 ms and by 7500 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7400))
        assertFalse(task.taskEnded)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(task.taskEnded)
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun cancelledTaskOpensNothing() {
        prefs.edit().putBoolean("GDPR_consent", true).commit()
        val task = SplashScreenAsyncTask(splash())
        task.execute()
        settle { InterstitialAdLoader.loadedAd }
        task.cancel()
        // Eight seconds is past the 7500 ms by which an uncancelled task ends, so if nothing is
        // started, the cancel held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertFalse(task.taskEnded)
        assertEquals(null, nextStarted())
    }

    @Test
    fun taskCancelledByLeavingTheSplashStartsAgainOnReturn() {
        db.checkDb()
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java)
        assertThrows(RuntimeException::class.java) { splash.create() }
        val task = SplashScreenAsyncTask(splash.get())
        // create() threw on the package check before any task existed, so the task is put into the
        // private asyncTask field by reflection, where pause and resume can reach it.
        SplashScreenActivity::class.java.getDeclaredField("asyncTask").apply { isAccessible = true }.set(splash.get(), task)
        task.execute()
        splash.pause().resume()
        // Even after the pause and resume cycle, the task is expected to end and open the consent
        // screen.
        assertTrue(settle { task.taskEnded })
        assertEquals(ConsentGDPRActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun consentScreenLinksThePolicyAndStoresTheAgreement() {
        val consent = start(ConsentGDPRActivity::class.java)
        val summary = consent.findViewById<TextView>(R.id.sumPrivacy).text as Spanned
        assertEquals("https://dictionary.example/privacy-policy", summary.getSpans(0, summary.length, URLSpan::class.java).single().url)
        Thread.sleep(100)
        consent.findViewById<TextView>(R.id.PPBtn).performClick()
        // Only the intent action is checked here, not the URL that the policy button opens.
        assertEquals(Intent.ACTION_VIEW, nextStarted()?.action)
        consent.findViewById<TextView>(R.id.AgreeBtn).performClick()
        assertTrue(prefs.getBoolean("GDPR_consent", false))
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        assertTrue(consent.isFinishing)
    }
}
