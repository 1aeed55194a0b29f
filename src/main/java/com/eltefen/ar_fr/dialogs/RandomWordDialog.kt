/*
 * Shows one randomly chosen word pair from the SQLite helper with its Arabic and French text, and
 * lets the user mark it as a favourite and hear the French word. A random row index is drawn and
 * redrawn until the French word has at least two characters or is missing. The chosen row lives in
 * the companion object, so it is shared by every instance and readable from outside. The speech
 * engine is created in onCreate and is shut down by the close button or when a dismiss listener is
 * registered.
 */
package com.eltefen.ar_fr.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import com.eltefen.ar_fr.R
import com.eltefen.ar_fr.helpers.SQLiteHelper
import com.eltefen.ar_fr.helpers.TextToSpeak
import com.eltefen.ar_fr.helpers.WordsArray
import kotlin.random.Random

class RandomWordDialog(
    context: Context
) : Dialog(context) {
    private var tts: TextToSpeak? = null
    var sqLiteHelper: SQLiteHelper? = null

    companion object {
        var item: WordsArray? = null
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
        setContentView(R.layout.dialog_random_word)
        // The upper bound of nextInt is exclusive, so ids run from 0 to 2999.
        val id = Random.nextInt(0, 3000)
        tts = TextToSpeak(context)
        sqLiteHelper = SQLiteHelper(context)
        item = sqLiteHelper?.getRowAt(id)
        // Draw another row while the French word is shorter than two characters
        while (isFrWordTooShort(id)) {
            item = sqLiteHelper?.getRowAt(Random.nextInt(0, 3000))
        }


        findViewById<TextView>(R.id.ar_word).text = item?.ARWORD
        findViewById<TextView>(R.id.en_word).text = item?.FRWORD

        // Words already marked show the filled icon; unmarked rows keep the layout's default icon.
        if (item?.favorite == 1) {
            findViewById<AppCompatImageButton>(R.id.addToFavorites).setImageResource(R.drawable.ic_favorite)
        }

        findViewById<AppCompatImageButton>(R.id.addToFavorites).setOnClickListener {
            if (item?.favorite == 0) {
                // The database write runs on its own thread so it stays off the UI thread, and the
                // icon changes at once without waiting for the write.
                Thread(Runnable { sqLiteHelper?.addToFavorites(item?.rowId) }).start()
                findViewById<AppCompatImageButton>(R.id.addToFavorites).setImageResource(R.drawable.ic_favorite)
            }
        }
        findViewById<AppCompatImageButton>(R.id.listen).setOnClickListener {
            tts?.toSpeak(item?.FRWORD)
        }

        findViewById<AppCompatButton>(R.id.negativeButton).setOnClickListener {
            tts?.shutDownTts()
            cancel()
        }
    }

    /**
     * Registering a listener also shuts down the speech engine held here, at registration time
     * rather than at dismissal.
     */
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        super.setOnDismissListener(listener)
        tts?.shutDownTts()
    }

    /**
     * True only when a French word exists and has fewer than two characters, for example a single
     * letter; a null row or a null word ends the redraw loop.
     */
    private fun isFrWordTooShort(id: Int): Boolean {
        return item?.FRWORD?.length != null && item?.FRWORD!!.length < 2
    }
}
