package com.eltefen.ar_fr

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.ar_fr.ads.BannerAdLoader
import com.eltefen.ar_fr.ads.InterstitialAdLoader
import com.eltefen.ar_fr.ads.NativeAdLoader
import com.eltefen.ar_fr.dialogs.RateAppDialog
import com.eltefen.ar_fr.helpers.SQLiteHelper
import com.eltefen.ar_fr.helpers.TextToSpeak
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration

/** What the tests share: a fresh app state, waiting for the app's threads, reading what it shows. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = app.getSharedPreferences("com.eltefen.ar_fr.data", 0)
    val db get() = SQLiteHelper(app)

    // The app keeps its counters in companions, which outlive one test in Robolectric's sandbox.
    @Before
    fun resetAppState() {
        MobileAds.noFill = false
        AudienceNetworkAds.noFill = false
        InterstitialAdLoader.loadedAd = false
        MainActivity.preferences = null
        listOf(InterstitialAdLoader::class.java to "count", NativeAdLoader::class.java to "adCount",
            BannerAdLoader::class.java to "adCount", RateAppDialog::class.java to "positiveButtonCount")
            .forEach { (owner, name) -> owner.getDeclaredField(name).apply { isAccessible = true }.set(null, 0) }
    }

    /** Runs the main looper, letting the app's threads work, until the condition holds (or 4 s). */
    fun settle(condition: () -> Boolean): Boolean {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    fun <T : Activity> start(activity: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(activity, intent).setup().get()

    fun startMain(intent: Intent? = null): MainActivity =
        start(MainActivity::class.java, intent).also { settle { MainActivity.preferences != null } }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun engine(tts: TextToSpeak?) =
        TextToSpeak::class.java.getDeclaredField("textToSpeech").apply { isAccessible = true }.get(tts) as TextToSpeech

    /** Whether the speech engine (by default the newest) comes to speak the text. */
    fun spoken(text: String?, engine: TextToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance()) =
        settle { shadowOf(engine).lastSpokenText == text }

    /** The list's rows as the adapter binds them: each word row's view, in order. */
    @Suppress("UNCHECKED_CAST")
    fun rows(list: RecyclerView): List<View> {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, adapter.getItemViewType(it))
            .also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
            .filter { it.findViewById<View>(R.id.en_word) != null }
    }

    fun View.word() = findViewById<TextView>(R.id.en_word).text.toString()
}
