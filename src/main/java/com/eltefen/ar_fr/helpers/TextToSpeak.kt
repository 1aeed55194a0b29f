/*
 * Drives an Android TextToSpeech engine set to French, with a speech rate stored in the app's
 * private SharedPreferences. Creating an instance starts the engine, and its readiness callback
 * loads or seeds the saved rate and sets the language. Speaking and rate reloads run on new
 * background threads, and failures show a toast. Call shutDownTts when done to release the engine.
 */
package com.eltefen.ar_fr.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import android.widget.Toast
import java.util.Locale

class TextToSpeak(private val context: Context?) : TextToSpeech.OnInitListener {
    /**
     * The engine reports readiness by calling onInit on this object, so setup continues there.
     */
    private val textToSpeech: TextToSpeech? = TextToSpeech(context, this)

    override fun onInit(status: Int) {
        // Preference reads and engine setup run off the calling thread, and any exception shows a
        // toast.
        val thread = Thread {
            try {
                preferences = context?.getSharedPreferences(context.packageName + ".data", Context.MODE_PRIVATE)
                speechRate = preferences?.getFloat(speechRateKeyWord, 150f)
                // 150 means no rate was saved yet: store the default one
                if (speechRate == 150f) {
                    // After storing the default, the rate is read back so speechRate holds 0.65
                    // instead of the 150 sentinel.
                    preferences?.edit()?.putFloat(speechRateKeyWord, defaultSpeechRate)?.apply()
                    speechRate = preferences?.getFloat(speechRateKeyWord, 150f)
                }
                if (status == TextToSpeech.SUCCESS) {
                    // The rate is applied before the language check, and a null rate falls back to
                    // 0.65.
                    textToSpeech?.setSpeechRate(speechRate ?: defaultSpeechRate)
                    val result = textToSpeech?.setLanguage(Locale.FRENCH)
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Intent().also { intent ->
                            intent.action = TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                            context?.startActivity(intent)
                        }
                        // French is set again right after launching the installer, without waiting
                        // for it to finish.
                        textToSpeech?.setLanguage(Locale.FRENCH)
                    }
                }
            } catch (_: Exception) {
                showToast()
            }
        }
        thread.start()
    }

    //to speak
    fun toSpeak(text: String?) {
        val thread = Thread {
            textToSpeech?.stop() // first stop all speaking
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                    // QUEUE_FLUSH also drops anything still queued, so only the newest text is
                    // spoken.
                    textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null, null)
                else
                    @Suppress("DEPRECATION")
                    textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
            } catch (_: Exception) {
                showToast()
            }
        }
        thread.start()
    }

    //show toast
    private fun showToast() {
        (context as? Activity)?.runOnUiThread {
            // The toast appears only when the context is an Activity, and it is posted to that
            // Activity's UI thread.
            Toast.makeText(context, "لقد حدث خطأ اثناء محاولة تشغيل الناطق", Toast.LENGTH_LONG).show()
        }
    }

    //shut down tts
    fun shutDownTts() {
        textToSpeech?.stop()
        // After shutdown the engine cannot be used again, and this instance never creates a new
        // one.
        textToSpeech?.shutdown()
    }

    //test speech rate
    fun testSpeechRate(testSpeechRate: Float?) {
        textToSpeech?.stop()
        // The test rate is applied to the engine but not saved, and updateSpeechRate restores the
        // stored value.
        textToSpeech?.setSpeechRate(testSpeechRate ?: defaultSpeechRate)
        toSpeak("c'est test de débit de parole")
    }

    //update speech rate from the saved preferences
    fun updateSpeechRate() {
        val thread = Thread {
            // This reads the preferences loaded in onInit, and if they are still null the rate
            // becomes 0.65.
            speechRate = preferences?.getFloat(speechRateKeyWord, defaultSpeechRate)
            textToSpeech?.setSpeechRate(speechRate ?: defaultSpeechRate)
        }
        thread.start()
    }

    //it's a companion object that declare some variable in the top of this class
    companion object {
        private const val speechRateKeyWord = "speechRate"
        private const val defaultSpeechRate = 0.65f
        /**
         * Companion fields are shared by all TextToSpeak instances, so a rate loaded by one is
         * seen by the others.
         */
        private var speechRate: Float? = null
        private var preferences: SharedPreferences? = null
    }
}
