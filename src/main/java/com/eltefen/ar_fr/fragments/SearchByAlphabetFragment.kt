/*
 * Lets the user pick a letter from a dialog and lists the dictionary entries for that letter in a
 * recycler list. onCreateView inflates the layout and starts a thread that opens the database
 * helper, and setUpView wires the list, the letter dialog and the control that shows it. Each
 * letter choice builds an AsyncQuery whose callbacks show a progress message, fetch the rows into
 * the shared adapter, then reveal the list scrolled to the top. A companion flag makes onResume
 * refresh the adapter's speech rate.
 */
package com.eltefen.ar_fr.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.ar_fr.R
import com.eltefen.ar_fr.helpers.Adapters.SearchResultsAdapter
import com.eltefen.ar_fr.helpers.AsyncTaskHelper
import com.eltefen.ar_fr.helpers.GetDataCallBack
import com.eltefen.ar_fr.helpers.SQLiteHelper
import com.eltefen.ar_fr.helpers.WordsArray
import java.util.ArrayList
import java.util.Locale

class SearchByAlphabetFragment : Fragment() {

    /**
     * Set by the thread started in onCreateView, so it may still be null while setUpView runs and
     * when the first letter is chosen.
     */
    private var sqLiteHelper: SQLiteHelper? = null
    /**
     * Created empty in setUpView and shared by every query, and each query replaces its data and
     * keyword.
     */
    private var adapter: SearchResultsAdapter? = null

    private var recyclerViewLayoutManager: LinearLayoutManager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_search_by_alphabet, container, false)
        // Nothing waits for this thread, which is why the selection handler falls back to a fresh
        // helper when this field is still null.
        Thread(Runnable { sqLiteHelper = SQLiteHelper(context).newInstance() }).start()

        setUpView(view)

        return view
    }

    private fun setUpView(view: View?) {
        if (view != null) {
            recyclerViewLayoutManager = LinearLayoutManager(context)
            view.findViewById<RecyclerView>(R.id.dictionaryListView)?.layoutManager = recyclerViewLayoutManager
            view.findViewById<RecyclerView>(R.id.dictionaryListView)?.isNestedScrollingEnabled = false
            ViewCompat.setNestedScrollingEnabled(view.findViewById<RecyclerView>(R.id.dictionaryListView), false)

            adapter = SearchResultsAdapter(context, ArrayList(), true)
            view.findViewById<RecyclerView>(R.id.dictionaryListView)?.adapter = adapter
        }

        // Gives 26 rows, one per Latin letter, uppercased with the device locale. The chosen row's
        // text is passed unchanged as the search key.
        val alphabet = "abcdefghijklmnopqrstuvwxyz".uppercase(
            Locale.getDefault()
        ).toCharArray()
        val lettersAdapter = context?.let { ArrayAdapter<String>(it, android.R.layout.select_dialog_item) }
        for (i in alphabet.indices) {
            lettersAdapter?.add(alphabet[i].toString())
        }

        // One builder serves every tap on choose_character. If the fragment has no context, the
        // builder and lettersAdapter are null and the tap shows nothing.
        val builder = context?.let { AlertDialog.Builder(it) }
        builder?.setNegativeButton("الغاء") { dialog, _ ->
            dialog.dismiss()
        }

        // `which` is the row's position in lettersAdapter, so getItem returns that row's letter.
        builder?.setAdapter(lettersAdapter) { dialog, which ->
            val character = lettersAdapter?.getItem(which)
            // After a pick, the prompt caption changes and the chosen letter is shown in the
            // character view.
            if (view != null) {
                view.findViewById<TextView>(R.id.choose_character)?.text = "تغيير الحرف"
            }
            view?.findViewById<TextView>(R.id.character)?.text = character

            dialog.dismiss()

            // The query takes the adapter and helper held at the moment of selection, so each pick
            // starts its own background run. A pick before the opening thread has set the helper
            // makes one here.
            val mAsyncQuery = AsyncQuery(adapter, sqLiteHelper ?: SQLiteHelper(context).newInstance(), view, character)
            mAsyncQuery.execute()
        }

        if (view != null) {
            view.findViewById<TextView>(R.id.choose_character)?.setOnClickListener {
                builder?.show()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleanup the TTS resources
        if (adapter != null && adapter!!.tts != null)
            adapter!!.tts?.shutDownTts()
    }

    override fun onResume() {
        super.onResume()
        // Speech rate may have changed, so reconfigure it
        if (speechRateChanged) {
            if (adapter != null && adapter!!.tts != null)
                adapter!!.tts?.updateSpeechRate()

            speechRateChanged = false
        }
    }

    /**
     * Inner, so it can reach the fragment's own view for the guide and progress messages, while
     * the list is found through the view passed in.
     */
    inner class AsyncQuery(
        private val adapter: SearchResultsAdapter?,
        private val sqLiteHelper: SQLiteHelper?,
        private val view: View?,
        private val searchWord: String?
    ) : GetDataCallBack {
        private var mAsyncTask: AsyncTaskHelper? = null
        private var handler: Handler? = null

        /**
         * Hides the list and guide message and shows the progress message while the query is
         * pending.
         */
        override fun beforeBackgroundTask() {
            view?.findViewById<RecyclerView>(R.id.dictionaryListView)?.visibility = View.INVISIBLE
            // The guide and progress views belong to the fragment's own view
            this@SearchByAlphabetFragment.view!!.findViewById<RelativeLayout>(R.id.guideMessage)?.visibility = View.INVISIBLE
            this@SearchByAlphabetFragment.view!!.findViewById<LinearLayout>(R.id.progress_searching_message)?.visibility = View.VISIBLE
        }

        /**
         * Looks up rows for the letter, stores the letter as the adapter's keyword, gives the same
         * list to the adapter and returns it, even when it is null.
         */
        override fun backgroundTask(): ArrayList<WordsArray>? {
            val result = sqLiteHelper?.getDictionaryByChar(searchWord)

            adapter?.keyWord = searchWord
            adapter?.setData(result)

            return result
        }

        /**
         * The adapter already holds the new rows from backgroundTask, so this step only restores
         * visibility. Both scroll calls bring the list back to its first row for the new letter.
         */
        override fun afterBackgroundTask(result: ArrayList<WordsArray>?) {
            view?.findViewById<RecyclerView>(R.id.dictionaryListView)?.visibility = View.VISIBLE
            // The fragment's view is gone when the user left the screen before the query ended.
            this@SearchByAlphabetFragment.view?.findViewById<LinearLayout>(R.id.progress_searching_message)?.visibility = View.INVISIBLE
            view?.findViewById<RecyclerView>(R.id.dictionaryListView)?.scrollToPosition(0)
            view?.findViewById<RecyclerView>(R.id.dictionaryListView)?.scrollTo(0, 0)
        }

        /**
         * Each call makes and starts a new AsyncTaskHelper, replacing the one held in mAsyncTask
         * without cancelling it.
         */
        fun execute() {
            mAsyncTask = AsyncTaskHelper(this)
            mAsyncTask!!.start()
        }

        /**
         * Stops the task only if execute has already created it.
         */
        fun cancel() {
            if (mAsyncTask != null)
                mAsyncTask!!.cancel()
            handler?.removeCallbacksAndMessages(null)
        }

        /**
         * The getters return the values given to the constructor.
         */
        fun getAdapter(): SearchResultsAdapter? {
            return adapter
        }

        fun getSqLiteHelper(): SQLiteHelper? {
            return sqLiteHelper
        }

        fun getView(): View? {
            return view
        }

        fun getSearchWord(): String? {
            return searchWord
        }
    }

    companion object {

        /**
         * Shared by all instances, and read and cleared in onResume.
         */
        var speechRateChanged = false

        fun newInstance(): SearchByAlphabetFragment {
            return SearchByAlphabetFragment()
        }
    }
}
