/*
 * Tests CardWordsActivity, which pages through the results for a keyWord and offers listen,
 * favorite, copy and close actions on each card. The intent carries the same extras that a result
 * row sends.
 */
package com.eltefen.ar_fr

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.eltefen.ar_fr.ads.InterstitialAdLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class CardWordsTest : AppTest() {
    /**
     * Position 1 matches the value that the search results row puts in its intent.
     */
    private fun cards(keyWord: String) =
        start(CardWordsActivity::class.java, Intent().putExtra("keyWord", keyWord).putExtra("position", 1))

    @Test
    fun cardsPageThroughTheResultsDisabledAtTheEnds() {
        val cards = cards("كتاب")
        val pager = cards.findViewById<ViewPager>(R.id.view_pager)
        val next = cards.findViewById<View>(R.id.next)
        val previous = cards.findViewById<View>(R.id.previous)
        // This Arabic word has three results, so the pager has pages 0 to 2.
        assertEquals(3, pager.adapter!!.count)
        // On the first page only next is enabled, and on the last page (after two clicks) only
        // previous is enabled.
        assertEquals(listOf(false, true), listOf(previous.isEnabled, next.isEnabled))
        next.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(true, true), listOf(previous.isEnabled, next.isEnabled))
        next.performClick()
        assertEquals(listOf(true, false), listOf(previous.isEnabled, next.isEnabled))
        previous.performClick()
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun cardSpeaksKeepsCopiesAndClosesShowingTheLoadedAd() {
        // With 4 already stored, the test expects opening the cards to reach the fifth count, at
        // which the interstitial loads.
        prefs.edit().putInt("AdCount", 4).commit()
        val cards = cards("livre")
        assertTrue(settle { InterstitialAdLoader.loadedAd })
        val pager = cards.findViewById<ViewPager>(R.id.view_pager)
        // The result is not asserted here. The wait only gives the pager time to add its page
        // views after layout.
        settle { pager.childCount > 0 }
        val page = pager.getChildAt(0)
        assertEquals("livre", page.word())
        page.findViewById<View>(R.id.listen).performClick()
        assertTrue(spoken("livre", engine(cards.tts)))
        page.findViewById<View>(R.id.favorite).performClick()
        assertEquals(listOf("livre"), db.getFavorites().map { it.FRWORD })
        assertTrue(settle { cards.findViewById<TextView>(R.id.snackbar_text)?.text == "تم حفظ الكلمة فى المفضلات" })
        page.findViewById<View>(R.id.copy).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // The clipboard holds the French word, a newline, and then the card's Arabic text.
        assertEquals("livre\n" + page.findViewById<TextView>(R.id.ar_word).text, clip)
        // Closing the screen finishes it and shows the loaded interstitial, which clears the
        // loaded flag.
        cards.closeActivity(page)
        assertTrue(cards.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(InterstitialAdLoader.loadedAd)
    }
}
