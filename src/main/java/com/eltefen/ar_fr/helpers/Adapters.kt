/*
 * Two RecyclerView adapters list word pairs. SearchResultsAdapter pages search results between a
 * native-ad header row and a load-more footer row, and FavoritesAdapter lists saved favorites with
 * a delete button. Search rows live in resultsList, with null placeholders at index 0 and at the
 * end. The complete result set, the count of words shown and the footer flag sit in the companion
 * object, so every SearchResultsAdapter instance shares them. setData fills the first page, and
 * each footer click calls loadMore to append the next one. Rows in both adapters speak the FRWORD
 * text through TextToSpeak, open CardWordsActivity and change favorites through SQLiteHelper.
 */
package com.eltefen.ar_fr.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.ar_fr.CardWordsActivity
import com.eltefen.ar_fr.MainActivity
import com.eltefen.ar_fr.R
import com.eltefen.ar_fr.ads.NativeAdLoader
import com.facebook.ads.NativeAdLayout

class Adapters {

    class SearchResultsAdapter(
        private val context: Context?, private var resultsList: ArrayList<WordsArray?>?,
        private val isSearchByAlphabet: Boolean,
    ) :
        RecyclerView.Adapter<SearchResultsAdapter.ViewHolder>() {

        val tts: TextToSpeak = TextToSpeak(context)
        private val sqLiteHelper: SQLiteHelper? = SQLiteHelper(context).newInstance()
        /**
         * Sent as the keyWord extra to CardWordsActivity; it is reset to empty in init and can be
         * set from outside through this public property.
         */
        var keyWord: String? = ""

        companion object {
            private const val HEADER_ITEM: Int = 0
            private const val FOOTER_ITEM: Int = 1
            private const val NORMAL_ROW: Int = 2
            private const val pageSize = 50
            /**
             * Number of words already shown before the page being fetched, that is the resultsList
             * size minus the two placeholder rows.
             */
            private var resultsListSize: Int = 0
            /**
             * Drives the footer's visibility at bind time; it is true while fullData still holds
             * words past the current page.
             */
            private var enableLoadMoreView: Boolean? = false
            private var fullData: ArrayList<WordsArray>? = ArrayList()

            // Returns the next page of fullData, starting at resultsListSize
            private fun getDataByParts(): List<WordsArray>? {
                // resultsListSize counts the words already shown, not the header and footer rows.
                // Example: 50 words shown and 120 in all gives 50 + 50 = 100 < 120, so a full page
                // is taken and the footer stays active.
                val subArray: List<WordsArray>? = if (resultsListSize + pageSize < fullData!!.size) {
                    enableLoadMoreView = true
                    fullData?.subList(resultsListSize, resultsListSize + pageSize)
                } else {
                    enableLoadMoreView = false
                    fullData?.subList(resultsListSize, fullData!!.size)
                }
                return subArray
            }

        }

        init {
            keyWord = ""
            // This null entry is the header placeholder, so even an empty adapter reports one row,
            // and getItemViewType treats that row as the header because position 0 is tested
            // first.
            resultsList?.add(null)
        }

        private fun clearAndUpdate() {
            // The size has to be read before clear, because the removal range is computed from it;
            // for example, 52 rows give a removal of 51 rows starting at position 1.
            val oldSize = resultsList?.size
            resultsList?.clear()
            resultsList?.add(null)
            // Every row after the header goes, the footer included.
            (context as Activity).runOnUiThread {
                notifyItemRangeRemoved(1, oldSize!! - 1)
            }
        }

        /**
         * Rebuilds the rows as header placeholder, then the data, then footer placeholder, so a
         * 50-word page yields 52 rows. A null list or null data leaves the rows untouched.
         */
        private fun addDataToResultsList(data: List<WordsArray>?) {
            if (resultsList != null && data != null) {
                resultsList?.clear()
                resultsList?.add(null)
                resultsList?.addAll(data)
                resultsList?.add(null)
            }
        }

        /**
         * Resets paging and shows new results. An empty list clears every row but the header. More
         * than pageSize words are kept in fullData and only the first page is shown, so 120 words
         * give the header, 50 words and the footer. Otherwise every word is shown and the footer
         * is hidden. A null list falls into that last branch, where addDataToResultsList ignores
         * it, so the old rows stay while a refresh is still posted.
         */
        fun setData(data: ArrayList<WordsArray>?) {
            fullData?.clear()
            resultsListSize = 0
            if (data != null && data.size == 0) clearAndUpdate() else {
                if ((data?.size ?: 0) > pageSize) {
                    fullData = data
                    addDataToResultsList(getDataByParts())
                    (context as Activity?)?.runOnUiThread {
                        enableLoadMoreView = true
                        notifyDataSetChanged()
                    }
                } else {
                    enableLoadMoreView = false
                    addDataToResultsList(data)
                    (context as Activity?)?.runOnUiThread {
                        notifyDataSetChanged()
                    }
                }
            }
        }

        /**
         * Appends the next page in place of the footer. The guard compares fullData with the words
         * shown, which is the row count minus the two placeholders. With 52 rows and 120 words,
         * resultsListSize becomes 50, the footer at index 51 is removed, words 50 to 99 are added
         * and a new footer follows, leaving 102 rows. The next call adds words 100 to 119 and
         * clears the footer flag.
         */
        private fun loadMore() {
            if (resultsList?.size != null && fullData?.size != null &&
                fullData?.size!! > resultsList?.size!! - 2
            ) {
                resultsListSize = resultsList!!.size - 2
                resultsList?.removeAt(resultsListSize + 1)
                val nextPage: List<WordsArray>? = getDataByParts()
                if (nextPage != null && nextPage.size > 0) resultsList?.addAll(
                    nextPage
                )
                resultsList?.add(null)
                notifyDataSetChanged()
            }

        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int,
        ) {
            when (getItemViewType(position)) {
                HEADER_ITEM -> {
                    val adContainer = holder.itemView.findViewById<LinearLayout>(
                        R.id.admob_ad_container
                    )
                    val adFanContainer = holder.itemView.findViewById<NativeAdLayout>(
                        R.id.fan_ad_container
                    )
                    // A new loader is made on every bind of the header row, so loadAdmobNativeAd
                    // runs again each time the header is rebound.
                    NativeAdLoader(context, adContainer, adFanContainer).newInstance()
                        ?.loadAdmobNativeAd()
                }

                FOOTER_ITEM -> {
                    // INVISIBLE hides the footer but keeps its space in the list. The flag is only
                    // read at bind time, so the footer changes once it is rebound, which the
                    // refresh calls in setData and loadMore cause.
                    if (enableLoadMoreView != null && enableLoadMoreView!!) {
                        holder.itemView.visibility = View.VISIBLE
                    } else {
                        holder.itemView.visibility = View.INVISIBLE
                    }
                    holder.itemView.setOnClickListener {
                        loadMore()
                    }
                }

                else -> {
                    if (resultsList != null && resultsList?.size!! > 0) {
                        // Adapter positions index resultsList directly, because the header
                        // placeholder occupies index 0.
                        val item = resultsList?.get(position)
                        val rowView = holder.itemView
                        // Both icon branches are set because row views are recycled, and a reused
                        // row would otherwise keep the previous word's icon.
                        if (item?.favorite != null && item.favorite == 1) rowView.findViewById<AppCompatImageButton>(
                            R.id.addToFavorites
                        )?.setImageResource(
                            R.drawable.ic_favorite
                        )
                        else rowView.findViewById<AppCompatImageButton>(R.id.addToFavorites)
                            ?.setImageResource(
                                R.drawable.ic_favorite_empty
                            )
                        // isSearchByAlphabet is fixed for the adapter's lifetime, so the button is
                        // never shown on any row, recycled ones included.
                        if (isSearchByAlphabet) {
                            rowView.findViewById<Button>(R.id.showCard)?.isEnabled = false
                            rowView.findViewById<Button>(R.id.showCard)?.visibility = View.GONE
                        }

                        if (item?.ARWORD != null && item.FRWORD != null) {
                            rowView.findViewById<TextView>(R.id.ar_word)?.text =
                                item.ARWORD
                            rowView.findViewById<TextView>(R.id.en_word)?.text =
                                item.FRWORD
                        }

                        rowView.setOnClickListener {
                            tts?.toSpeak(item?.FRWORD)
                        }
                        rowView.findViewById<AppCompatImageButton>(R.id.listen)?.setOnClickListener {
                            tts?.toSpeak(item?.FRWORD)
                        }
                        rowView.findViewById<Button>(R.id.showCard)?.setOnClickListener {
                            val intent = Intent(context, CardWordsActivity::class.java)
                            intent.putExtra("keyWord", keyWord)
                            // position counts the header row, so the first word is sent as 1, the
                            // same numbering FavoritesAdapter produces by adding 1.
                            intent.putExtra("position", position)
                            context?.startActivity(intent)
                        }
                        rowView.findViewById<AppCompatImageButton>(R.id.addToFavorites)
                            ?.setOnClickListener {
                                // This button only marks a word as favorite and leaves an
                                // already-marked word unchanged. Updating item.favorite makes a
                                // later rebind show the filled icon.
                                if (item?.favorite != null && item.favorite == 0) {
                                    sqLiteHelper?.addToFavorites(item.rowId)
                                    item.favorite = 1
                                    rowView.findViewById<AppCompatImageButton>(R.id.addToFavorites).setImageResource(
                                        R.drawable.ic_favorite
                                    )
                                }

                            }
                    }
                }
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val holder: ViewHolder
            when (viewType) {
                HEADER_ITEM -> {
                    val view: View =
                        LayoutInflater.from(context).inflate(
                            R.layout.native_ad_container, parent, false
                        )
                    holder = ViewHolder(view)
                }

                FOOTER_ITEM -> {
                    val view: View =
                        LayoutInflater.from(context).inflate(
                            R.layout.load_more, parent, false
                        )
                    holder = ViewHolder(view)
                }

                else -> {
                    val view: View =
                        LayoutInflater.from(context).inflate(
                            R.layout.search_result_item, parent, false
                        )
                    holder = ViewHolder(view)
                }
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {
            // With three rows, position 0 is the header, position 2 is the footer and position 1
            // is a word. A one-row list holds only the header, because position 0 is tested first.
            if (position == 0) return HEADER_ITEM else if (position == itemCount - 1) return FOOTER_ITEM else return NORMAL_ROW
        }

        override fun getItemCount(): Int {
            return resultsList?.size ?: 0
        }


        class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    } //**** SearchResultsAdapter *****

    class FavoritesAdapter(val context: Context?, private val resultsList: ArrayList<WordsArray>?) :
        RecyclerView.Adapter<FavoritesAdapter.ViewHolder>() {

        val tts: TextToSpeak = TextToSpeak(context)
        private val sqLiteHelper: SQLiteHelper = SQLiteHelper(context)
        /**
         * The context must be a MainActivity or null; any other context type makes this cast throw
         * when the adapter is built.
         */
        private val activity = context as MainActivity?

        fun update(data: ArrayList<WordsArray>?) {
            if (data != null) {
                resultsList?.clear()
                resultsList?.addAll(data)
                notifyDataSetChanged()
            }
        }

        override fun onBindViewHolder(
            holder: ViewHolder, position: Int,
        ) {
            // This list has no placeholder rows, so position maps straight to a word.
            val item = resultsList?.get(position)
            val rowView = holder.itemView
            if (item?.ARWORD != null && item.FRWORD != null) {
                rowView?.findViewById<TextView>(R.id.ar_word)?.text =
                    item.ARWORD
                rowView?.findViewById<TextView>(R.id.en_word)?.text =
                    item.FRWORD
            }
            rowView?.setOnClickListener {
                tts?.toSpeak(item?.FRWORD)
            }
            rowView?.findViewById<AppCompatImageButton>(R.id.listen)?.setOnClickListener {
                tts?.toSpeak(item?.FRWORD)
            }
            rowView?.findViewById<AppCompatImageButton>(R.id.delete)?.setOnClickListener {
                sqLiteHelper?.deleteFromFavorites(item?.rowId)
                resultsList?.remove(item)
                notifyItemRemoved(position)
                // Click listeners capture position at bind time, so the rows after the removed one
                // are rebound to pick up their new positions.
                notifyItemRangeChanged(position, itemCount)
                // Once the last favorite is removed, the activity's empty-list message is shown.
                if (itemCount == 0) activity?.findViewById<LinearLayout>(R.id.noFavoritesMessage)?.visibility =
                    View.VISIBLE
            }
            rowView?.findViewById<Button>(R.id.showCard)?.setOnClickListener {
                val intent = Intent(context, CardWordsActivity::class.java)
                intent.putExtra("keyWord", "#getFavorites")
                // CardWordsActivity reads position 1-based; this list has no header row.
                intent.putExtra("position", position + 1)
                context?.startActivity(intent)
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, type: Int,
        ): ViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.favorite_item, parent, false
            )
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return resultsList?.size ?: 0
        }

        class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    } //**** FavoritesAdapter *****
}
