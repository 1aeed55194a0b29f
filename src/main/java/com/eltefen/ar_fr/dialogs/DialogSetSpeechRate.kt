/*
 * Shows a dialog where the user picks a text-to-speech rate on a seek bar, previews it and saves
 * it. The rate is stored in the given preferences as a float under one key and appears on the bar
 * scaled by 100. Bar moves update a local rate that the displayed text, the test button and the
 * save button all read. Saving writes the float, asks TextToSpeak to reload its rate and raises a
 * flag on MainActivity.
 */
package com.eltefen.ar_fr.dialogs

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.eltefen.ar_fr.MainActivity
import com.eltefen.ar_fr.R
import com.eltefen.ar_fr.helpers.TextToSpeak

class DialogSetSpeechRate(
    context: Context,
    private val preferences: SharedPreferences?
) : Dialog(context) {

    /**
     * Created in onCreate and used both to preview and to reload the rate; onDestroy shuts it
     * down.
     */
    private var textToSpeak: TextToSpeak? = null

    companion object {
        private const val speechRateKeyWord = "speechRate"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setBackgroundColor(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
        setContentView(R.layout.dialog_set_speech_rate)

        textToSpeak = TextToSpeak(context)
        // A missing key falls back to 0.65f, TextToSpeak's default rate. With no preferences the
        // value stays null and nothing can be saved.
        val storedSpeechRate = preferences?.getFloat(speechRateKeyWord, 0.65f)
        // Working copy that the listeners change; storedSpeechRate is kept so the save button can
        // tell whether anything changed.
        var speechRateProgress = storedSpeechRate
        Log.d("speechRateSettings", "storedSpeechRate = $storedSpeechRate")

        val seekBar = findViewById<AppCompatSeekBar>(R.id.speechRateSeekBar)
        // The bar works in hundredths, so a stored 0.65 becomes progress 65; with no preferences
        // the bar starts at 0.
        seekBar.progress = speechRateProgress?.let { (it * 100).toInt() } ?: 0

        val textView = findViewById<TextView>(R.id.progressDisplay)
        textView.text = speechRateProgress.toString()
        findViewById<AppCompatSeekBar>(R.id.speechRateSeekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekbar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Progress 42 gives 0.42, and progress 0 is raised to 0.01 below, so the rate
                    // handed to speech is never zero.
                    speechRateProgress = progress / 100f
                    if (speechRateProgress == 0f) {
                        speechRateProgress = 0.01f
                    }
                    findViewById<TextView>(R.id.progressDisplay).text =
                        speechRateProgress.toString()
                    // Save is enabled only while the chosen rate differs from the stored one, so
                    // moving away from 0.65 and back to it disables the button again.
                    findViewById<AppCompatButton>(R.id.positiveButton).isEnabled =
                        speechRateProgress != storedSpeechRate
                }

                override fun onStartTrackingTouch(seekbar: SeekBar?) {
                    return
                }

                override fun onStopTrackingTouch(seekbar: SeekBar?) {
                    return
                }

            })

        findViewById<AppCompatButton>(R.id.test_speech).setOnClickListener {
            textToSpeak?.testSpeechRate(speechRateProgress)
        }
        // The dialog closes first and then the rate is persisted; nothing is written when the rate
        // is null, which happens only without preferences.
        findViewById<AppCompatButton>(R.id.positiveButton).setOnClickListener {
            cancel()
            if (speechRateProgress != null) {
                preferences?.edit()?.putFloat(speechRateKeyWord, speechRateProgress ?: 0f)?.apply()
                textToSpeak?.updateSpeechRate()
                MainActivity.speechRateChanged = true
            }
        }
        findViewById<AppCompatButton>(R.id.negativeButton).setOnClickListener {
            cancel()
        }
    }

    /**
     * This is not a Dialog lifecycle override, so the owner has to call it to release the speech
     * engine.
     */
    fun onDestroy() {
        textToSpeak?.shutDownTts()
    }


}
