package com.eltefen.ar_fr.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.ar_fr.R
import com.eltefen.ar_fr.ads.NativeAdLoader
import com.eltefen.ar_fr.helpers.Adapters
import com.eltefen.ar_fr.helpers.AsyncTaskHelper
import com.eltefen.ar_fr.helpers.GetDataCallBack
import com.eltefen.ar_fr.helpers.SQLiteHelper
import com.eltefen.ar_fr.helpers.WordsArray

/**
 * Search screen. Each query runs through AsyncTask, which reads the database off the main thread
 * and fills the shared results adapter.
 */
class DictionaryFragment : Fragment() {

    private var recyclerViewLayoutManager: LinearLayoutManager? = null
    private var adapter: Adapters.SearchResultsAdapter? = null
    private var sqlDb: SQLiteHelper? = null
    private var nativeAd: NativeAdLoader? = null

    companion object {
        /**
         * A query whose first non-blank character, lowercased, is in this set is searched as FR,
         * and anything else as AR. For example, "Maison" starts with 'm' and goes as FR, "كتاب"
         * goes as AR, and a leading digit also counts as FR.
         */
        private const val EnChars = "abcdefghijklmnopqrstuvwxyz0123456789"
        /**
         * Shared by all instances. onResume applies it once and resets it.
         */
        var speechRateChanged = false
        fun newInstance() = DictionaryFragment()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dictionary, container, false)
        // get an instance of the DB in a separate thread
        Thread(Runnable{
            // getting a Instance of the DB
            sqlDb = SQLiteHelper(context).newInstance()
        }).start()
        // set up Results list view
        setUpResultsListView(view)
        // deactivate the search button by default
        if (view != null){
            val searchButton : AppCompatButton? = view.findViewById(R.id.do_query)
            // Stays disabled until onQueryTextChange sees non-empty text.
            searchButton?.isEnabled = false
        }
        // listen to the searchView close icon click in order to expand searchView again immediately
        if (view != null){
            val searchView: SearchView? = view.findViewById(R.id.searchView)
            searchView?.setOnCloseListener(object: SearchView.OnCloseListener{
                override fun onClose(): Boolean {
                    view.findViewById<SearchView>(R.id.searchView)!!.isIconified = false
                    // Returning false lets SearchView run its default close handling as well.
                    return false
                }
            })
        }
        // set up the onClick on the whole searchView, not just on the search icon
        if (view != null){
            val searchView: SearchView? = view.findViewById(R.id.searchView)
            searchView?.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    view.findViewById<SearchView>(R.id.searchView)!!.isIconified = false
                }
            })
        }
        // set up the search hint
        if (view != null){
            val searchView: SearchView? = view.findViewById(R.id.searchView)
            searchView?.queryHint = getString(R.string.en_search)
        }
        // set up searchView listener
        if (view != null){
            val searchView: SearchView? = view.findViewById(R.id.searchView)
            searchView?.setOnQueryTextListener(object: SearchView.OnQueryTextListener{
                override fun onQueryTextSubmit(query: String?): Boolean {
                    view.findViewById<SearchView>(R.id.searchView)?.clearFocus()
                    // Null or empty submissions only clear focus. The length check also keeps the
                    // first-character read in beforeBackgroundTask in range.
                    if (!query.isNullOrEmpty()) {
                        // search only if the context exists
                        if (context != null ) {
                            // Passes whatever sqlDb holds at submit time, or a new helper while the
                            // opening thread has not assigned it yet.
                            AsyncTask(adapter, sqlDb ?: SQLiteHelper(context).newInstance(), view, query).execute()
                        }
                    }
                    return false
                  }
                override fun onQueryTextChange(newText: String?): Boolean {
                     //enable searchButton when text not empty
                    if (view != null){
                        val searchButton : AppCompatButton? = view.findViewById(R.id.do_query)
                        searchButton?.isEnabled = !newText.isNullOrEmpty()
                    }
                    return false
                }
            })
        }
        // set up the search button listener
        if (view != null){
            val searchButton : AppCompatButton? = view.findViewById(R.id.do_query)
            searchButton?.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    if (view != null){
                        val searchView: SearchView? = view.findViewById(R.id.searchView)
                        // Resubmits the current text with submit=true, so the button and the
                        // keyboard both go through onQueryTextSubmit.
                        searchView?.setQuery(view.findViewById<SearchView>(R.id.searchView)?.query, true)
                    }

                }
            })
        }
        return view
    }

    // set up Results list view
    private fun setUpResultsListView (view: View?) {
        if (view != null) {
            recyclerViewLayoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.resultsListView)?.layoutManager = recyclerViewLayoutManager
            // Starts empty. Every search replaces its data in afterBackgroundTask.
            adapter = Adapters.SearchResultsAdapter(context, arrayListOf(), false)
            view.findViewById<RecyclerView>(R.id.resultsListView)?.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // if needed to update textToSpeech speech rate when speechRate setting has been changed
        if (speechRateChanged){
            adapter?.tts?.updateSpeechRate()
            // Reset so the rate is pushed once per change.
            speechRateChanged = false
        }
        view?.findViewById<SearchView>(R.id.searchView)?.clearFocus()
        // Re-enabled because onDestroyView disables it.
        view?.findViewById<SearchView>(R.id.searchView)?.isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter outlives the view, so TTS is shut down here rather than in onDestroyView.
        adapter?.tts?.shutDownTts()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<RecyclerView>(R.id.resultsListView)?.adapter = null
        view?.findViewById<SearchView>(R.id.searchView)?.isEnabled = false
        nativeAd?.onDestroy()
    }

    // An AsyncTask class for accessing the SQLite database in the background
    inner class AsyncTask (val adapter: Adapters.SearchResultsAdapter?, val sqLiteHelper: SQLiteHelper?,
                           val view: View?, val searchWord: String):
            GetDataCallBack {
        /**
         * Each execute() replaces this with a fresh helper, so every search runs its own task.
         */
        private var mAsyncTask: AsyncTaskHelper? = null
        var taskEnded: Boolean = false
        private var inputLang: String? = null
        private var handler: Handler? = null

        /**
         * Runs before the database read and decides inputLang, which backgroundTask passes to
         * getTransWords.
         */
        override fun beforeBackgroundTask() {

            // detect input language
            inputLang = if (EnChars.contains(
                        Character.toLowerCase(searchWord.trim()[0]))) "FR" else "AR"

            // hide listView
            view?.findViewById<RecyclerView>(R.id.resultsListView)?.visibility = View.INVISIBLE

            // hide initial message
            view?.findViewById<RelativeLayout>(R.id.noSearchMessage)?.visibility = View.INVISIBLE

            // hide no result message
            view?.findViewById<RelativeLayout>(R.id.noSearchResultsMessage)?.visibility = View.INVISIBLE

            // show the searching message
            view?.findViewById<LinearLayout>(R.id.progress_searching_message)?.visibility = View.VISIBLE

        }

        override fun backgroundTask(): ArrayList<WordsArray>? {
            // A null helper gives a null result.
            return sqLiteHelper?.getTransWords(searchWord, inputLang)
        }

        override fun afterBackgroundTask(result: ArrayList<WordsArray>?) {
            // show the list of result in the listView
            adapter?.keyWord = searchWord
            adapter?.setData(result)
            // no result message
            if (result?.size == 0){
                noSearchResultsMsg(true)
                // Echoes the searched word in quotes, e.g. "chat".
                view?.findViewById<TextView>(R.id.theSearchWord)?.text = "\"$searchWord\""
            }else{
                noSearchResultsMsg(false)
            }
            // show the listView
            view?.findViewById<RecyclerView>(R.id.resultsListView)?.visibility = View.VISIBLE
            // hide the searching message
            view?.findViewById<LinearLayout>(R.id.progress_searching_message)?.visibility = View.INVISIBLE
            // A new result set always starts at the top.
            view?.findViewById<RecyclerView>(R.id.resultsListView)?.scrollToPosition(0)
            view?.findViewById<RecyclerView>(R.id.resultsListView)?.scrollTo(0, 0)
            // Set only after every view update above has run.
            taskEnded = true

        }

        fun cancel () {
            // removeCallbacksAndMessages(null) drops every pending post on handler, not one
            // specific callback.
            mAsyncTask?.cancel()
            // remove any pending callbacks
            handler?.removeCallbacksAndMessages(null)
        }

        fun execute (){
            mAsyncTask = AsyncTaskHelper(this)
            mAsyncTask?.start()
        }

        // show no search result message
        private fun noSearchResultsMsg(state: Boolean) {
            // The initial message is hidden whatever the outcome.
            view?.findViewById<RelativeLayout>(R.id.noSearchMessage)?.visibility = View.INVISIBLE
            if (state) {
                view?.findViewById<RelativeLayout>(R.id.noSearchResultsMessage)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<RelativeLayout>(R.id.noSearchResultsMessage)?.visibility = View.INVISIBLE
            }
        }

    }

}
