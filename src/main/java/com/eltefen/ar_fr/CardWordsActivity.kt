/*
 * Shows a swipeable deck of word cards, built either from the search results for a word passed in
 * the intent or from the saved favorites. onCreate loads the list from SQLiteHelper into `results`
 * and wraps it in the inner CardViewer adapter. It also wires the previous and next buttons and a
 * page listener that calls checkControllers, which turns those controls off at the ends of the
 * list. Each card built by CardViewer reads its WordsArray entry and uses the activity's tts, the
 * adapter's db helper and the shared clipboardManager for its speak, favorite and copy buttons.
 * Ads are set up during creation, and closeActivity shows a loaded interstitial before finishing.
 */
package com.eltefen.ar_fr

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.eltefen.ar_fr.ads.InterstitialAdLoader
import com.eltefen.ar_fr.ads.NativeAdLoader
import com.eltefen.ar_fr.helpers.Helper
import com.eltefen.ar_fr.helpers.SQLiteHelper
import com.eltefen.ar_fr.helpers.TextToSpeak
import com.eltefen.ar_fr.helpers.WordsArray
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds

class CardWordsActivity : AppCompatActivity() {
    private var pagerAdapter: CardViewer? = null
    /**
     * Starts as an empty list and is replaced in onCreate by the database query; it can become
     * null if getFavorites or newInstance returns null.
     */
    private var results: ArrayList<WordsArray>? = ArrayList()
    private var interstitialAd : InterstitialAdLoader? = null
    /**
     * Public so that the click listeners inside the CardViewer inner class can speak through the
     * activity's single TextToSpeak instance.
     */
    var tts: TextToSpeak? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_words)
        // Both ad SDKs are initialized before the interstitial and native loaders are created from
        // this activity.
        MobileAds.initialize(this)
        AudienceNetworkAds.initialize(this)
        interstitialAd = InterstitialAdLoader(this)
        interstitialAd?.adCount()
    // Ads
        if (null != findViewById<LinearLayout>(R.id.ad_container)) {
            val nativeAdLoader = NativeAdLoader(
                this,
                findViewById(R.id.native_admob_ad_container),
                findViewById(R.id.native_fan_ad_container)
            ).newInstance()

            nativeAdLoader?.loadAdmobNativeAd()
        }

        // Stored in the companion object so that the copy buttons on every card use the same
        // manager.
        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager

        // A keyWord of "#getFavorites", or no keyWord at all, switches the screen to the favorites
        // list; position is the page the caller wants opened.
        val wordTitle = intent.extras?.getString("keyWord")
        val position = intent.extras?.getInt("position")

    // Searching for the word
        if (wordTitle != null && wordTitle != "#getFavorites") {
            findViewById<TextView>(R.id.card_word_title).text = "نتائج البحث عن كلمة \"$wordTitle\""
            // The language is chosen from the first character of the trimmed word, lowercased. For
            // example, "Bonjour" gives 'b', which is in EnChars, so the lookup uses "FR". An
            // Arabic letter, or an accented letter such as 'é', is not in EnChars, so the lookup
            // uses "AR".
            val lang = if (EnChars.contains(wordTitle.trim()[0].lowercaseChar())) "FR" else "AR"

        // The Text To Speech
            tts = TextToSpeak(this)
        // Connecting with the Database
            results = SQLiteHelper(this).getTransWords(wordTitle, lang)
        // Creating the Card Viewer
            pagerAdapter = CardViewer(results)
            findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter
        }
    // Getting the Favorites List
        else {

            findViewById<TextView>(R.id.card_word_title).text = "المفضلات"

            // The Text To Speech
            tts = TextToSpeak(this)

            val sqLiteHelper = SQLiteHelper(this)
            // The favorites are reversed before being handed to the adapter, so the card order is
            // the reverse of the order getFavorites returns.
            results = sqLiteHelper.newInstance()?.getFavorites()

        // Creating the Card Viewer
            results?.reverse()
            pagerAdapter = CardViewer(results)
            findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter
        }

        // The NEXT button
        findViewById<AppCompatImageButton>(R.id.next)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Moves one page forward. ViewPager itself clamps currentItem to the adapter's
                    // count.
                    val nextPosition = findViewById<ViewPager>(R.id.view_pager).currentItem + 1
                    if (nextPosition > -1 && nextPosition <= results?.size!!)
                        findViewById<ViewPager>(R.id.view_pager).currentItem = nextPosition
                }
            })
    // The PREVIOUS Button
        findViewById<AppCompatImageButton>(R.id.previous)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Moves one page back. The check rejects -1, so pressing previous on the first
                    // card does nothing.
                    val nextPosition = findViewById<ViewPager>(R.id.view_pager).currentItem - 1
                    if (nextPosition > -1 && nextPosition <= results?.size!!)
                        findViewById<ViewPager>(R.id.view_pager).currentItem = nextPosition
                }
            })

        findViewById<ViewPager>(R.id.view_pager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Fires on swipes and on programmatic currentItem changes alike, so the button states
            // follow every page change.
            override fun onPageSelected(position: Int) {
                checkControllers(position)
            }
        })

        // The incoming position is treated as one-based. For example, position 3 opens page index
        // 2. Position 0 leaves the pager on its first page and calls checkControllers with -1,
        // which disables the previous controls.
        if (position != null) {
            if (position != 0)
                findViewById<ViewPager>(R.id.view_pager).currentItem = position - 1
            checkControllers(position - 1)
        }
    }

    /**
     * Uses the isLoadedAd null check so the interstitial is only shown when the loader exists and
     * reports that an ad is loaded. The speech engine is then shut down and the list is cleared on
     * a separate thread before the activity finishes.
     */
    fun closeActivity(view: View){
        if (interstitialAd?.isLoadedAd() != null) {
            if (interstitialAd?.isLoadedAd()!!) {
                interstitialAd?.show()
            }
        }
        Thread{
            tts?.shutDownTts()
            results?.clear()
        }.start()
        this.finish()
    }

    /**
     * All controls are first re-enabled, then at most one branch disables one pair. With a
     * one-item list, position 0 matches the earlier branch, so the next controls stay enabled.
     */
    private fun checkControllers(position: Int){

        setControllersEnabled()

        if (position == -1) {
            findViewById<LinearLayout>(R.id.previous_layout).isEnabled = false
            findViewById<AppCompatImageButton>(R.id.previous).isEnabled = false
        } else if (position == 0) {
            findViewById<LinearLayout>(R.id.previous_layout).isEnabled = false
            findViewById<AppCompatImageButton>(R.id.previous).isEnabled = false
        } else if (results != null && position == results!!.size - 1) {
            findViewById<LinearLayout>(R.id.next_layout).isEnabled = false
            findViewById<AppCompatImageButton>(R.id.next).isEnabled = false
        }
    }

    private fun setControllersEnabled(){
        findViewById<LinearLayout>(R.id.previous_layout).isEnabled = true
        findViewById<AppCompatImageButton>(R.id.previous).isEnabled = true

        findViewById<LinearLayout>(R.id.next_layout).isEnabled = true
        findViewById<AppCompatImageButton>(R.id.next).isEnabled = true
    }

    /**
     * Builds each page on demand from the list it was given; it has no link to `results` beyond
     * sharing the same list object.
     */
    inner class CardViewer(private val resultsList: ArrayList<WordsArray>?): PagerAdapter(){
        /**
         * Every card's favorite button writes through this single helper.
         */
        val db = SQLiteHelper(this@CardWordsActivity)
        override fun getCount(): Int {
            return resultsList?.size ?: 0
        }

        /**
         * Pages are identified by the view itself, because instantiateItem returns the inflated
         * view as the page key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return `object` == view
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val cardView = LayoutInflater.from(this@CardWordsActivity)
                .inflate(R.layout.pager_card_view, container, false)

            val word = resultsList?.get(position)

            // The heart icon is chosen from the stored flag each time a page is built, so a flag
            // changed by the favorite button shows up when the page is rebuilt.
            if (word?.favorite == 1) {
                val button: AppCompatImageButton? = cardView?.findViewById(R.id.favorite)
                button?.setImageResource(R.drawable.ic_favorite)
            }
            else {
                val button: AppCompatImageButton? = cardView?.findViewById(R.id.favorite)
                button?.setImageResource(R.drawable.ic_favorite_empty)
            }

            val enWord = cardView?.findViewById<TextView>(R.id.en_word)
            enWord?.text = word?.FRWORD

            val arWord = cardView?.findViewById<TextView>(R.id.ar_word)
            arWord?.text = word?.ARWORD

            val listen: AppCompatImageButton? = cardView?.findViewById(R.id.listen)
            listen?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Only the FRWORD text is ever spoken.
                    tts?.toSpeak(word?.FRWORD)
                }
            })

            val favorite: AppCompatImageButton? = cardView?.findViewById(R.id.favorite)
            favorite?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The button only adds a favorite. A word that is already flagged 1 is left
                    // unchanged, and the flag and icon are only updated when addToFavorites
                    // returns true.
                    if (word?.favorite == 0) {
                        if (db.addToFavorites(word.rowId) == true) {
                            word.favorite = 1
                            cardView.findViewById<AppCompatImageButton>(R.id.favorite)
                                .setImageResource(R.drawable.ic_favorite)
                            Helper.showSnackBar(this@CardWordsActivity, cardView, "تم حفظ الكلمة فى المفضلات")
                        }else Helper.showSnackBar(this@CardWordsActivity, cardView, "حدث خطأ اثناء حفظ الكلمة في المفضلات")
                    }
                }
            })

            val copy: AppCompatImageButton? = cardView?.findViewById(R.id.copy)
            copy?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The copied text is FRWORD and ARWORD on two lines, under an empty clip
                    // label.
                    val clip: ClipData =
                        ClipData.newPlainText("", "${word?.FRWORD}\n${word?.ARWORD}")
                    clipboardManager?.setPrimaryClip(clip)
                    Helper.showSnackBar(this@CardWordsActivity, container, "تم نسخ الكلمة")
                }
            })

            container.addView(cardView)
            return cardView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The page key is the view added in instantiateItem, so it can be removed directly.
            container.removeView(`object` as View)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the speech engine even when the activity ends without closeActivity.
        tts?.shutDownTts()
        interstitialAd?.onDestroy()
    }

    companion object{
        /**
         * Holds lowercase Latin letters and digits, and is used only for the language choice made
         * in onCreate.
         */
        private const val EnChars = "abcdefghijklmnopqrstuvwxyz0123456789"

        var clipboardManager: ClipboardManager? = null
    }
}
