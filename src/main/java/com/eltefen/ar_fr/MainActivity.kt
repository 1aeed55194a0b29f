/*
 * Hosts three screens (dictionary, favorites and search by alphabet) in one frame and switches
 * between them by hiding and showing them, never replacing them, so each keeps its state. onCreate
 * loads preferences on a background thread, starts the ad SDKs, adds any missing fragments, shows
 * the dictionary and wires the bottom navigation. Each tab change to a different screen also goes
 * through showAd. The companion holds the preferences and a speech-rate flag, which onResume
 * passes on to the three fragment classes.
 */
package com.eltefen.ar_fr

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.eltefen.ar_fr.ads.InterstitialAdLoader
import com.eltefen.ar_fr.dialogs.RandomWordDialog
import com.eltefen.ar_fr.dialogs.RateAppDialog
import com.eltefen.ar_fr.fragments.DictionaryFragment
import com.eltefen.ar_fr.fragments.FavoritesFragment
import com.eltefen.ar_fr.fragments.SearchByAlphabetFragment
import com.eltefen.ar_fr.helpers.NotificationReceiver
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.Calendar

class MainActivity : AppCompatActivity() {
    companion object {
        /**
         * Stays null until the background thread in onCreate assigns it, so every reader here uses
         * safe calls.
         */
        var preferences: SharedPreferences? = null

        /**
         * Index order is used by showFragment and the navigation listener: 0 dictionary, 1
         * favorites, 2 search by alphabet; the strings are also the FragmentManager tags.
         */
        private val fragmentsTagsList =
            arrayOf("DICTIONARY", "FAVORITES", "SEARCH_BY_ALPHABET")
        /**
         * Read and cleared in onResume.
         */
        var speechRateChanged = false
    }

    private var interstitialAd: InterstitialAdLoader? = null
    /**
     * Counts back presses for onBackPressed; reset to 0 when the activity finishes through it.
     */
    private var clickCount = 0

    /**
     * Schedules a daily repeating alarm from the next 19:45 local time. Seconds and milliseconds
     * keep their current values.
     */
    internal fun setUpNotification() {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 19)
        calendar.set(Calendar.MINUTE, 45)
        // Example: called at 20:10, today's 19:45 has passed, so the first alarm is tomorrow at
        // 19:45; called at 18:00, it stays today.
        if (calendar.timeInMillis < System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1)
        val notificationIntent = Intent(applicationContext, NotificationReceiver::class.java)
        // The fixed request code 7 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
        // call, so setRepeating replaces any earlier alarm instead of adding a second one.
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        val pendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            7,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        alarmManager?.setRepeating(
            AlarmManager.RTC_WAKEUP,
            calendar.timeInMillis,
            AlarmManager.INTERVAL_DAY,
            pendingIntent
        )
        // Clearing FirstOpen stops onCreate from scheduling the alarm again on later launches.
        preferences?.edit()?.putBoolean("FirstOpen", false)
            ?.apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // The rest of onCreate does not wait for this thread, so preferences can still be null
        // when the user first presses back.
        Thread(Runnable {
            preferences = getSharedPreferences("$packageName.data", Context.MODE_PRIVATE)
            preferences?.edit()?.putInt("AdCount", 0)?.apply()

            if (preferences?.getBoolean("FirstOpen", true) == true)
                Thread(Runnable { setUpNotification() }).start()

            // runOnUiThread is needed because the dialog must be shown from the main thread.
            if (this@MainActivity.intent.extras?.getBoolean("showRandomWord", false) == true)
                runOnUiThread { RandomWordDialog(this).show() }
        }).start()
        MobileAds.initialize(this)
        AudienceNetworkAds.initialize(this)
        interstitialAd = InterstitialAdLoader(this)


        // addFragments adds only tags the FragmentManager does not already hold, so fragments
        // restored after recreation are reused, not duplicated.
        addFragments()
        showFragment(0)
        setUpActionBar()

        val bottomNavigationBar = findViewById<BottomNavigationView>(R.id.bottomNavigationBar)
        bottomNavigationBar.setOnNavigationItemSelectedListener(
            object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.dictionaryItem -> {
                            // Reselecting the visible tab neither switches nor counts toward an
                            // ad.
                            if (getCurrentFragmentTag() != fragmentsTagsList[0]) {
                                showFragment(0)
                                showAd()
                            }
                        }
                        R.id.favoritesItem -> {
                            if (getCurrentFragmentTag() != fragmentsTagsList[1]) {
                                showFragment(1)
                                showAd()
                            }
                        }
                        R.id.searchByAlphabetItem -> {
                            if (getCurrentFragmentTag() != fragmentsTagsList[2]) {
                                showFragment(2)
                                showAd()
                            }
                        }
                    }
                    // Returning true lets the tapped item show as selected.
                    return true
                }
            }
        )

    }

    /**
     * An ad is shown only when the loader reports one loaded; otherwise adCount is called instead.
     * A null loader does nothing.
     */
    private fun showAd() {
        if (interstitialAd != null) {
            if (interstitialAd!!.isLoadedAd()) {
                interstitialAd!!.show()
            } else {
                interstitialAd!!.adCount()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button carries the settings icon from setUpActionBar and opens AboutAppActivity
        // instead of navigating up.
        if (item.itemId == android.R.id.home) {
            startActivity(Intent(this, AboutAppActivity::class.java))
        }
        return true
    }


    /**
     * Builds one transaction that shows the fragment at index and hides the other two, skipping
     * fragments not found and steps that would not change visibility. Example: index 1 hides
     * SEARCH_BY_ALPHABET and DICTIONARY if they are visible and shows FAVORITES. An index outside
     * 0..2 commits an empty transaction.
     */
    private fun showFragment(index: Int) {
        val fm = this@MainActivity.supportFragmentManager
        val transaction = fm.beginTransaction()
        var shownFragment: Fragment?
        when (index) {
            0 -> {
                shownFragment = fm.findFragmentByTag(fragmentsTagsList[2])
                shownFragment?.apply {
                    if (this.isVisible)
                        transaction.hide(this)
                }

                shownFragment = fm.findFragmentByTag(fragmentsTagsList[1])
                shownFragment?.apply {
                    if (this.isVisible)
                        transaction.hide(this)
                }

                shownFragment = fm.findFragmentByTag(fragmentsTagsList[0])
                shownFragment?.apply {
                    if (!this.isVisible)
                        transaction.show(this)
                }

            }
            1 -> {
                shownFragment = fm.findFragmentByTag(fragmentsTagsList[2])
                shownFragment?.apply {
                    if (this.isVisible)
                        transaction.hide(this)
                }
                shownFragment = fm.findFragmentByTag(fragmentsTagsList[1])
                shownFragment?.apply {
                    if (!this.isVisible)
                        transaction.show(this)
                }
                shownFragment = fm.findFragmentByTag(fragmentsTagsList[0])
                shownFragment?.apply {
                    if (this.isVisible)
                        transaction.hide(this)
                }
            }
            2 -> {
                shownFragment = fm.findFragmentByTag(fragmentsTagsList[2])
                shownFragment?.apply {
                    if (!this.isVisible)
                        transaction.show(this)
                }
                shownFragment = fm.findFragmentByTag(fragmentsTagsList[1])
                shownFragment?.apply {
                    if (this.isVisible)
                        transaction.hide(this)
                }
                shownFragment = fm.findFragmentByTag(fragmentsTagsList[0])
                shownFragment?.apply {
                    if (this.isVisible)
                        transaction.hide(this)
                }
            }
        }
        transaction.commit()

    }

    private fun addFragments() {
        var fragment: Fragment?
        val transaction = this@MainActivity.supportFragmentManager.beginTransaction()

        // Reversed order adds DICTIONARY last, so it sits on top in the frame.
        for (fragmentTag in fragmentsTagsList.reversed()) {
            fragment = this@MainActivity.supportFragmentManager.findFragmentByTag(fragmentTag)
            if (fragment == null) {
                fragment = getFragmentByTag(fragmentTag)
                transaction.add(
                    R.id.fragmentFrame,
                    fragment,
                    fragmentTag
                )
                // Only the dictionary shows at launch: showFragment can't hide fragments whose
                // views are not on screen yet.
                if (fragmentTag != fragmentsTagsList[0]) transaction.hide(fragment)
            }
        }
        transaction.commit()
    }


    private fun getFragmentByTag(tag: String): Fragment {
        val fragment: Fragment

        when (tag) {
            fragmentsTagsList[0] -> {
                fragment = DictionaryFragment.newInstance()
            }
            fragmentsTagsList[1] -> {
                fragment = FavoritesFragment.newInstance()
            }
            fragmentsTagsList[2] -> {
                fragment = SearchByAlphabetFragment.newInstance()
            }
            else -> {
                // An unknown tag falls back to the dictionary.
                fragment = DictionaryFragment.newInstance()

            }
        }
        return fragment
    }

    /**
     * Returns the first visible fragment's tag in list order, or null when none is visible; in
     * that case the listener treats every tab tap as a change.
     */
    private fun getCurrentFragmentTag(): String? {
        var fragment: Fragment?

        for (fragmentTag in fragmentsTagsList) {
            fragment = this@MainActivity.supportFragmentManager.findFragmentByTag(fragmentTag)
            if (fragment != null) {
                if (fragment.isVisible)
                    return fragmentTag
            }
        }
        return null
    }

    private fun setUpActionBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.MainToolBar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
            supportActionBar!!.setHomeButtonEnabled(true)
            // Swaps the up arrow for a settings icon.
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_settings_black_24dp)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (interstitialAd != null) {
            interstitialAd!!.onDestroy()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag first means each change is passed on once; each fragment class keeps
        // its own copy.
        if (speechRateChanged) {
            speechRateChanged = false
            DictionaryFragment.speechRateChanged = true
            FavoritesFragment.speechRateChanged = true
            SearchByAlphabetFragment.speechRateChanged = true
        }
    }

    // Until the app is rated, the first back press asks for a rating and the second one exits.
    override fun onBackPressed() {
        // Null while preferences are not loaded: then no dialog appears and only the second press
        // exits. Unrated: first press shows the dialog, second exits. Rated: every press exits.
        val isRated = preferences?.getBoolean("isRated", false)
        clickCount++
        if (clickCount == 2 || (isRated != null && isRated)) {
            clickCount = 0
            super.onBackPressed()
        } else if (isRated != null && !isRated)
            RateAppDialog(this, preferences).show()
    }


}
