/*
 * Tests the app's dialogs: the speech rate slider and its saving, the two-step rating dialog, and
 * the random word dialog. Each dialog is driven through its buttons, and the test checks both the
 * stored preferences and the activities it starts.
 */
package com.eltefen.ar_fr

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.eltefen.ar_fr.dialogs.DialogSetSpeechRate
import com.eltefen.ar_fr.dialogs.RandomWordDialog
import com.eltefen.ar_fr.dialogs.RateAppDialog
import com.eltefen.ar_fr.fragments.DictionaryFragment
import com.eltefen.ar_fr.fragments.FavoritesFragment
import com.eltefen.ar_fr.fragments.SearchByAlphabetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class DialogsTest : AppTest() {
    @Test
    fun speechRateIsTriedSavedAndTakenByTheOpenListsOnResume() {
        // The activity controller is kept so the test can pause the activity before the rate
        // changes and resume it afterwards, which is when the open screens pick up the new rate.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.pause()
        val dialog = DialogSetSpeechRate(main.get(), prefs).apply { show() }
        // The slider's progress is divided by 100 for display, so 150 shows as 1.5.
        dialog.findViewById<SeekBar>(R.id.speechRateSeekBar).progress = 150
        assertEquals("1.5", dialog.findViewById<TextView>(R.id.progressDisplay).text)
        dialog.findViewById<View>(R.id.test_speech).performClick()
        assertTrue(spoken("c'est test de débit de parole"))
        dialog.findViewById<View>(R.id.positiveButton).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1.5f, prefs.getFloat("speechRate", 0f))
        // Saving raises MainActivity's flag. Resuming then clears it together with the three
        // fragments' flags.
        assertTrue(MainActivity.speechRateChanged)
        main.resume()
        val flags = listOf(MainActivity.speechRateChanged, DictionaryFragment.speechRateChanged,
            FavoritesFragment.speechRateChanged, SearchByAlphabetFragment.speechRateChanged)
        assertEquals(listOf(false, false, false, false), flags)
    }

    @Test
    fun rateDialogTakesTwoStepsToTheStore() {
        val dialog = RateAppDialog(startMain(), prefs).apply { show() }
        dialog.findViewById<View>(R.id.positiveButton)!!.performClick()
        // The first positive click only switches the dialog to its explanatory text and does not
        // store isRated yet.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.dialogTitle)!!.visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.dialogText)!!.visibility)
        assertFalse(prefs.getBoolean("isRated", false))
        dialog.findViewById<View>(R.id.positiveButton)!!.performClick()
        // The second positive click opens the store page and only then stores isRated.
        assertEquals("market://details?id=com.eltefen.ar_fr", nextStarted()?.dataString)
        assertTrue(prefs.getBoolean("isRated", false))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun decliningStoresRatedOnlyAtTheFirstStep() {
        val main = startMain()
        // Declining at the first step stores isRated as true.
        RateAppDialog(main, prefs).apply { show() }.findViewById<View>(R.id.negativeButton)!!.performClick()
        assertTrue(prefs.getBoolean("isRated", false))
        // Clearing the preferences makes the second dialog start without isRated.
        prefs.edit().clear().commit()
        val dialog = RateAppDialog(main, prefs).apply { show() }
        dialog.findViewById<View>(R.id.positiveButton)!!.performClick()
        dialog.findViewById<View>(R.id.negativeButton)!!.performClick()
        // Declining after the first positive click stores nothing and closes the dialog.
        assertFalse(prefs.getBoolean("isRated", false))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun randomWordShowsADictionaryWordToHearAndKeep() {
        // startMain waits until MainActivity has its preferences, because the dialog uses them.
        val dialog = RandomWordDialog(startMain()).apply { show() }
        val word = dialog.findViewById<TextView>(R.id.en_word).text.toString()
        assertTrue(word.length >= 2)
        assertTrue(dialog.findViewById<TextView>(R.id.ar_word).text.isNotEmpty())
        dialog.findViewById<View>(R.id.listen).performClick()
        assertTrue(spoken(word))
        dialog.findViewById<View>(R.id.addToFavorites).performClick()
        // The favorite write is awaited with settle rather than checked directly.
        assertTrue(settle { db.getFavorites().map { it.FRWORD } == listOf(word) })
        dialog.findViewById<View>(R.id.negativeButton).performClick()
        assertFalse(dialog.isShowing)
    }
}
