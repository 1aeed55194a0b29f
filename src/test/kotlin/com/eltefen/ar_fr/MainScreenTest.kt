/*
 * Tests the main screen: tab switching with its interstitial count and exit rating, dictionary
 * search, result and favorite rows, the paged results list, the letter browser and the daily
 * notification. Local helpers switch tabs and run searches and wait for their background work
 * through settle. The inherited rows binds adapter items directly, so rows are read without
 * scrolling.
 */
package com.eltefen.ar_fr

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.ar_fr.ads.InterstitialAdLoader
import com.eltefen.ar_fr.dialogs.RandomWordDialog
import com.eltefen.ar_fr.dialogs.RateAppDialog
import com.eltefen.ar_fr.helpers.Adapters
import com.eltefen.ar_fr.helpers.NotificationReceiver
import com.eltefen.ar_fr.helpers.WordsArray
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

class MainScreenTest : AppTest() {
    /**
     * The tag must match the one MainActivity gives the fragment. The returned view is the
     * fragment's root once it is visible.
     */
    private fun MainActivity.tab(item: Int, tag: String): View {
        findViewById<BottomNavigationView>(R.id.bottomNavigationBar).selectedItemId = item
        val fragment = supportFragmentManager.findFragmentByTag(tag)!!
        settle { fragment.isVisible }
        return fragment.requireView()
    }

    /**
     * Typing enables the query button. The progress message is visible right after the click and
     * hidden again when the results arrive.
     */
    private fun MainActivity.search(word: String): View {
        val view = supportFragmentManager.findFragmentByTag("DICTIONARY")!!.requireView()
        val button = view.findViewById<Button>(R.id.do_query)
        view.findViewById<SearchView>(R.id.searchView).setQuery(word, false)
        assertTrue(button.isEnabled)
        button.performClick()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.progress_searching_message).visibility)
        settle { view.findViewById<View>(R.id.progress_searching_message).visibility != View.VISIBLE }
        return view
    }

    private fun View.list(id: Int) = findViewById<RecyclerView>(id)

    @Test
    fun mainScreenOpensSettingsCountsTabChangesTowardTheAdAndAsksForARatingOnBack() {
        val main = startMain()
        // The home menu item opens AboutAppActivity.
        shadowOf(main).clickMenuItem(android.R.id.home)
        assertEquals(AboutAppActivity::class.java.name, nextStarted()?.component?.className)
        // Five switches alternate between favorites (even indexes) and the dictionary, and the
        // test expects them to load the interstitial.
        repeat(5) { main.tab(if (it % 2 == 0) R.id.favoritesItem else R.id.dictionaryItem, if (it % 2 == 0) "FAVORITES" else "DICTIONARY") }
        assertTrue(settle { InterstitialAdLoader.loadedAd })
        // The sixth switch shows the loaded ad, and the loaded flag drops.
        val alphabet = main.tab(R.id.searchByAlphabetItem, "SEARCH_BY_ALPHABET")
        assertTrue(alphabet.isShown)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(InterstitialAdLoader.loadedAd)
        // The first back press shows the rating dialog instead of finishing, and the second one
        // finishes the activity.
        main.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is RateAppDialog)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun dictionarySearchTakesFrenchOrArabicAndEchoesAWordWithoutResults() {
        val main = startMain()
        // With an empty query the search button is disabled.
        assertFalse(main.findViewById<View>(R.id.do_query).isEnabled)
        val french = main.search("livre")
        // A French query returns only its exact word.
        assertEquals(listOf("livre"), rows(french.list(R.id.resultsListView)).map { it.word() })
        val arabic = main.search("كتاب").list(R.id.resultsListView)
        assertTrue(rows(arabic).map { it.word() }.contains("livre"))
        // The observer is registered after the Arabic search, so it sees only what the no-result
        // search removes.
        val shown = arabic.adapter!!.itemCount
        val removed = mutableListOf<Int>()
        arabic.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += itemCount }
        })
        val none = main.search("xyzzy")
        // The adapter removes all but one of the shown items in a single range. For example, with
        // 5 items shown, it makes one removal of 4.
        assertEquals(listOf(shown - 1), removed)
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.noSearchResultsMessage).visibility)
        // The searched word is echoed back inside quotes.
        assertEquals("\"xyzzy\"", none.findViewById<TextView>(R.id.theSearchWord).text)
    }

    @Test
    fun resultRowSpeaksAddsToFavoritesAndOpensTheCards() {
        val main = startMain()
        val list = main.search("livre").list(R.id.resultsListView)
        val row = rows(list).single()
        // Tapping the row itself speaks its word through the adapter's own engine.
        row.performClick()
        assertTrue(spoken("livre", engine((list.adapter as Adapters.SearchResultsAdapter).tts)))
        row.findViewById<View>(R.id.addToFavorites).performClick()
        assertEquals(listOf("livre"), db.getFavorites().map { it.FRWORD })
        row.findViewById<View>(R.id.showCard).performClick()
        val card = nextStarted()!!
        assertEquals(CardWordsActivity::class.java.name, card.component?.className)
        assertEquals("livre", card.getStringExtra("keyWord"))
        // The card intent carries the word and position 1.
        assertEquals(1, card.getIntExtra("position", 0))
    }

    @Test
    fun loadMoreAddsEveryNextWordOnceUpToTheLast() {
        val main = startMain()
        // 101 words with rowIds 1 to 101 are one more than two pages of 50.
        val words = (1..101).map { WordsArray("ع$it", "mot$it", 0, it) }
        val list = RecyclerView(main).apply { layoutManager = LinearLayoutManager(main) }
        val adapter = Adapters.SearchResultsAdapter(main, arrayListOf(), false)
        list.adapter = adapter
        adapter.setData(ArrayList(words))
        // setData shows only the first 50 rows.
        assertEquals(50, rows(list).size)
        // The footer is the last adapter item, built fresh on each call so that it reflects the
        // adapter's current state.
        val footer = { adapter.createViewHolder(list, adapter.getItemViewType(adapter.itemCount - 1))
            .also { adapter.bindViewHolder(it, adapter.itemCount - 1) }.itemView }
        // Two clicks take the list from 50 rows to 100 and then to 101. The footer is visible
        // before each click.
        repeat(2) {
            assertEquals(View.VISIBLE, footer().visibility)
            footer().performClick()
        }
        // Once all 101 words are shown, the footer turns invisible, and each word appears exactly
        // once, in order.
        assertEquals(View.INVISIBLE, footer().visibility)
        assertEquals(words.map { it.FRWORD }, rows(list).map { it.word() })
    }

    @Test
    fun favoritesTabShowsNewestFirstEachTimeItShowsAndDeletes() {
        val main = startMain()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.noFavoritesMessage).visibility)
        // 2859 is added before 1229, and the tab lists 1229's word first, because the newest
        // favorite comes first. Both are added after startup, so the tab must reload when it
        // shows.
        db.addToFavorites(2859)
        db.addToFavorites(1229)
        val favorites = main.tab(R.id.favoritesItem, "FAVORITES")
        val list = favorites.list(R.id.favoritesListView)
        assertEquals(listOf("cahier", "livre"), rows(list).map { it.word() })
        rows(list)[0].findViewById<View>(R.id.listen).performClick()
        assertTrue(spoken("cahier", engine((list.adapter as Adapters.FavoritesAdapter).tts)))
        rows(list)[1].findViewById<View>(R.id.showCard).performClick()
        val card = start(CardWordsActivity::class.java, nextStarted())
        // Opening the second row's card lands the pager on index 1.
        assertTrue(settle { card.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem == 1 })
        // Deleting the first row removes 1229 from the table and clears its favorite flag.
        rows(list)[0].findViewById<View>(R.id.delete).performClick()
        assertEquals(listOf("livre"), db.getFavorites().map { it.FRWORD })
        assertEquals(0, db.getRowAt(1229)?.favorite)
        rows(list)[0].findViewById<View>(R.id.delete).performClick()
        // Deleting the last favorite brings back the empty message.
        assertEquals(View.VISIBLE, favorites.findViewById<View>(R.id.noFavoritesMessage).visibility)
    }

    @Test
    fun letterListsItsFrenchWordsSortedWithListenAndFavorite() {
        val main = startMain()
        val alphabet = main.tab(R.id.searchByAlphabetItem, "SEARCH_BY_ALPHABET")
        alphabet.findViewById<View>(R.id.choose_character).performClick()
        val letters = ShadowDialog.getLatestDialog() as AlertDialog
        // The picker lists 26 letters, and index 25 is Z.
        assertEquals(26, letters.listView.adapter.count)
        letters.listView.performItemClick(null, 25, 25)
        val list = alphabet.list(R.id.dictionaryListView)
        settle { alphabet.findViewById<View>(R.id.progress_searching_message).visibility != View.VISIBLE }
        assertEquals("Z", alphabet.findViewById<TextView>(R.id.character).text)
        val words = rows(list).map { it.word() }
        // The test expects 12 Z words, each beginning with z, already in sorted order.
        assertEquals(12, words.size)
        assertTrue(words.all { it.startsWith("z", ignoreCase = true) })
        assertEquals(words.sorted(), words)
        rows(list)[0].findViewById<View>(R.id.listen).performClick()
        assertTrue(spoken(words[0], engine((list.adapter as Adapters.SearchResultsAdapter).tts)))
        rows(list)[0].findViewById<View>(R.id.addToFavorites).performClick()
        assertEquals(listOf(words[0]), db.getFavorites().map { it.FRWORD })
    }

    @Test
    fun leavingTheLetterScreenWhileItsQueryRunsEndsTheQueryQuietly() {
        val main = startMain()
        val alphabet = main.tab(R.id.searchByAlphabetItem, "SEARCH_BY_ALPHABET")
        alphabet.findViewById<View>(R.id.choose_character).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 25, 25)
        // The fragment is removed while its query is still running. The test expects the query to
        // finish without crashing and to make the list visible.
        main.supportFragmentManager.run { beginTransaction().remove(findFragmentByTag("SEARCH_BY_ALPHABET")!!).commitNow() }
        assertTrue(settle { alphabet.findViewById<View>(R.id.dictionaryListView).visibility == View.VISIBLE })
    }

    @Test
    fun firstLaunchSchedulesTheWordOfTheDayWhoseNotificationOpensTheRandomWord() {
        startMain()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // The first launch schedules a repeating alarm at 19:45, once per day.
        assertTrue(settle { alarms.scheduledAlarms.isNotEmpty() })
        val time = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms[0].triggerAtTime }
        assertEquals(listOf(19, 45), listOf(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)))
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.scheduledAlarms[0].interval)
        // Calling the receiver directly posts one notification, whose content intent opens
        // MainActivity and leads to the random word dialog.
        NotificationReceiver().onReceive(app, Intent())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        startMain(opened)
        assertTrue(settle { ShadowDialog.getLatestDialog() is RandomWordDialog })
    }
}
