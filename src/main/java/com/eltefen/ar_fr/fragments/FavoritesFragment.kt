/*
 * Shows the saved favorites as a list, newest first, with a native ad loaded below the list setup.
 * onCreateView builds the list once through setUpFavoritesList, and onHiddenChanged refreshes it
 * through updateFavorites whenever the fragment becomes visible again. favoritesAdapter is created
 * only when the first load finds favorites, so updateFavorites either updates the existing adapter
 * or falls back to a full setup. The shared speechRateChanged flag is checked on resume to refresh
 * the adapter's text-to-speech rate.
 */
package com.eltefen.ar_fr.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.ar_fr.R
import com.eltefen.ar_fr.ads.NativeAdLoader
import com.eltefen.ar_fr.helpers.Adapters
import com.eltefen.ar_fr.helpers.SQLiteHelper
import com.facebook.ads.NativeAdLayout

class FavoritesFragment : Fragment() {
    private var favoritesAdapter: Adapters.FavoritesAdapter? = null

    companion object {
        fun newInstance() = FavoritesFragment()
        /**
         * Lives in the companion object, so one flag is shared by all instances; onResume clears
         * it after applying the new rate.
         */
        var speechRateChanged = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_favorites, container, false)
        // set up the favorites list view
        setUpFavoritesList(view)
        loadNativeAd(view)
        return view
    }

    private fun loadNativeAd(view: View?) {
        // The loader is kept only in this local, so the fragment keeps no reference to it after
        // loading.
        val nativeAd = NativeAdLoader(context,
                view?.findViewById<ViewGroup>(R.id.adView),
                view?.findViewById<NativeAdLayout>(R.id.native_ad_layout)).newInstance()
        nativeAd?.loadAdmobNativeAd()


    }




    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // update the favorites list when the fragment shows up from a hide state
        if (!hidden) {
            updateFavorites()
        }

    }

    override fun onResume() {
        super.onResume()
        // if needed to update textToSpeech speech rate when speechRate setting has been changed
        if (speechRateChanged){
            favoritesAdapter?.tts?.updateSpeechRate()
            speechRateChanged = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        favoritesAdapter?.tts?.shutDownTts()

    }

    // update list of favorites when changed
    private fun updateFavorites() {
        // Null when setUpFavoritesList found no favorites earlier, which sends control to the full
        // setup instead.
        if (favoritesAdapter != null) {
            val favorites = SQLiteHelper(context).getFavorites()
            favorites?.reverse() // show last favorite added on top
            favoritesAdapter?.update(favorites)
            view?.findViewById<NestedScrollView>(R.id.nested_scroll_view)?.scrollTo(0, 0)
            // On a null or empty result only the message is shown; the list's visibility is left
            // as it was.
            if (favorites != null && favorites.size >= 1) {
                view?.findViewById<RecyclerView>(R.id.favoritesListView)?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.noFavoritesMessage)?.visibility = View.INVISIBLE
            } else {
                view?.findViewById<LinearLayout>(R.id.noFavoritesMessage)?.visibility = View.VISIBLE
            }
        } else {
            // Throws if the fragment has no view at this point.
            setUpFavoritesList(view!!)
        }
    }

    // set up the favorites list view
    private fun setUpFavoritesList(view: View?) {
        val favorites = SQLiteHelper(context).getFavorites()
        // Reverses in place, so [a, b, c] becomes [c, b, a] and the last one added comes first.
        favorites?.reverse() // show last favorite added on top
        // A null result does not equal 0, so it takes the else branch and the adapter receives
        // null.
        if (favorites?.size == 0) {
            view?.findViewById<LinearLayout>(R.id.noFavoritesMessage)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.noFavoritesMessage)?.visibility = View.INVISIBLE
            favoritesAdapter = Adapters.FavoritesAdapter(context, favorites)
            view?.findViewById<RecyclerView>(R.id.favoritesListView)?.layoutManager = LinearLayoutManager(context)
            // The enclosing NestedScrollView does the scrolling, which is why updateFavorites
            // scrolls that view to the top.
            view?.findViewById<RecyclerView>(R.id.favoritesListView)?.isNestedScrollingEnabled = false
            view?.findViewById<RecyclerView>(R.id.favoritesListView)?.adapter = favoritesAdapter
        }
    }

}
