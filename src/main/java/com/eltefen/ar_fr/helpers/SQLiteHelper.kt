/*
 * Manages a prebuilt SQLite dictionary shipped in the app's assets. On first open, the asset is
 * copied into the databases folder, its plain dictionary table is moved into an FTS4 virtual
 * table, and a favorites table is created. Each public query opens its own read-write connection
 * through openDatabase, wraps its work in a transaction and closes the connection in finally, so
 * no connection is held between calls. Columns are read by the fixed indexes in the companion
 * object. The favorite flag lives in the virtual table and is mirrored by rows in the favorites
 * table.
 */
package com.eltefen.ar_fr.helpers

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseCorruptException
import android.database.sqlite.SQLiteOpenHelper
import android.widget.Toast

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/**
 * The open-helper callbacks are empty, and every connection here comes from
 * SQLiteDatabase.openDatabase on the file path, so the version passed here drives no schema
 * changes.
 */
class SQLiteHelper(private val context: Context?) :
    SQLiteOpenHelper(context, DB_NAME, null, 1) {


    /**
     * The cache is per object, so it avoids repeated creation only when newInstance is called on
     * the same helper.
     */
    private var instance: SQLiteHelper? = null

    /**
     * Creates the cached helper on the first call, using the same context, and returns it
     * afterwards.
     */
    fun newInstance(): SQLiteHelper? {
        if (instance == null) instance = SQLiteHelper(context)
        return instance
    }

    /**
     * Toasts must be posted to the UI thread; when the context is not an Activity, nothing is
     * shown.
     */
    private fun showToast(text: String) {
        val activity = context as? Activity
        activity?.runOnUiThread {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show()
        }
    }


    /**Checking the file existence of dictionary_ar_fr-v4.db
     * writable database object

     */
    fun checkDb() {
        // Opening copies and converts the file when it is absent; the connection is closed at
        // once, so this call only prepares the file.
        val database:SQLiteDatabase? = openDatabase()
        database?.close()
    }

    /**
     * Returns a new connection that the caller must close, or null when both the first open and
     * the recovery attempt fail.
     */
    private fun openDatabase(): SQLiteDatabase?{
        var db: SQLiteDatabase? = null
        val dbFile: File? =  context?.getDatabasePath(DB_NAME)
        // An IO failure during the copy is only logged; the open below then fails and falls into
        // the recovery branch.
        if (dbFile != null && !dbFile.exists()) {
            try {
                copyDatabase(dbFile)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        try {
            // A null context makes the !! throw here, and the same catch handles it.
            db = SQLiteDatabase.openDatabase(dbFile?.path!!, null,SQLiteDatabase.OPEN_READWRITE)
        } catch (e: Exception) {
            // Recovery replaces the file with a fresh copy and opens it once more; a second
            // failure leaves db null and posts an error toast.
            try {
                deleteCurrentDb()
                copyDatabase(dbFile)
                db = SQLiteDatabase.openDatabase(dbFile?.path!!, null,SQLiteDatabase.OPEN_READWRITE)
            } catch (e2: Exception) {
                e2.printStackTrace()
                val activity: Activity? = context as? Activity
                activity?.runOnUiThread {
                    Toast.makeText(context, " عذرا ! ,حدث خطأ في التطبيق المرجو اعادة تثبيته", Toast.LENGTH_LONG)
                        .show()
                }
            }

        }
        return db
    }

    private fun deleteCurrentDb(){
        context?.getDatabasePath(DB_NAME)
            ?.let { file -> if (file.exists()) context?.deleteDatabase(DB_NAME) }
    }


    /**Copy the database from assets
     *
    */
    private fun copyDatabase(dbFile: File?) {
        // Streams the asset in 1024-byte chunks; read returns -1 at the end, which stops the loop
        // just as 0 would.
        val myInput = context?.assets?.open(DB_NAME)
        if (dbFile != null) {
            val myOutput = FileOutputStream(dbFile)
            val buffer = ByteArray(1024)
            var length = myInput?.read(buffer)
            while (length!! > 0) {
                myOutput.write(buffer, 0, length)
                length = myInput?.read(buffer)
            }
            myOutput.flush()
            myOutput.close()
            myInput!!.close()

            // The conversion reopens the file through openDatabase, which now finds it and does
            // not copy again.
            createVirtualTable()
        }//convert intial table to fts table
    }

    private fun createVirtualTable() {
        val db = openDatabase()
        db?.beginTransaction()
        // The column order here must match the dictionary table's order, because the next
        // statement inserts with SELECT *: AR, FR, AR_PP, favorite, Row_id.
        db?.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS $OPT_TABLE_NAME USING fts4 $TABLE_COLUMNS")
        db?.execSQL("INSERT INTO $OPT_TABLE_NAME SELECT * FROM $DICTIONARY_TABLE")
        db?.execSQL("DROP TABLE IF EXISTS $DICTIONARY_TABLE")
        db?.execSQL("CREATE TABLE IF NOT EXISTS $FAVORITES_TABLE $FAVORITES_TABLE_COLUMNS")
        // All four statements share one transaction and commit together here.
        db?.setTransactionSuccessful()
        db?.endTransaction()
        db?.close()
        deleteOldDatabase()
    }

    private fun deleteOldDatabase() {
        val olderVersions = listOf("dictionary_ar_fr-bkp.db", "dictionary_ar_fr-v3.db")
        for (item in olderVersions) {
            context?.getDatabasePath(item)?.let {
                if (it.exists()) // delete it
                    context?.deleteDatabase(item)
            }
        }
    }


    /**
     * Returns null when the row is absent or the query fails; on failure the file is replaced by a
     * fresh copy. A null row builds "Row_id = null", which matches nothing, so the result is null.
     */
    fun getRowAt(row: Int?): WordsArray? {
        var wordsArray: WordsArray? = null
        val db = openDatabase()
        db?.beginTransaction()
        try {
            val cursor = db?.rawQuery("SELECT * FROM $OPT_TABLE_NAME WHERE Row_id = $row", null)
            if (cursor?.count != 0) {
                cursor?.moveToFirst()
                val ar_word = cursor?.getString(AR_ROW)
                val fr_word = cursor?.getString(FR_ROW)
                val isfavorite = cursor?.getInt(FAVORITE_ROW)
                wordsArray = WordsArray(ar_word, fr_word, isfavorite, row)
                cursor?.close()
                db?.setTransactionSuccessful()
            } else cursor?.close()
        } catch (e: Exception) {
            deleteCurrentDb()
            copyDatabase(context?.getDatabasePath(DB_NAME))
        } finally {
            db?.endTransaction()
            db?.close()
            // Returning from finally hands back the value even after the catch has run.
            return wordsArray
        }
    }

    fun getTransWords(text: String?, lang_type: String?): ArrayList<WordsArray> {
        val wordsList: ArrayList<WordsArray> = ArrayList()
        var searchTerm = text?.trim()
            ?.toLowerCase(Locale.getDefault())
        // A double quote opens a phrase in an FTS MATCH expression, so it is swapped for a single
        // quote.
        if (searchTerm?.contains("\"") == true) {
            searchTerm = searchTerm?.replace("\"", "'")
        }
        // Any lang_type other than "FR", null included, takes the Arabic path.
        val isFr: Boolean = lang_type == "FR"
        // The match expression is bound as an argument so quotes in the term can't break the SQL
        val matchExpression: String =  if (isFr) {
            "^$searchTerm*"
        }else {
            // Each Arabic term is tried on AR and AR_PP, with and without the prefix, both as an
            // exact token and as a prefix anchored at the column's first token. For example, for
            // the French path "chat" becomes ^chat*.
            val searchTerm_withAl = ("ال" + searchTerm)
            "AR:$searchTerm OR AR_PP:$searchTerm " +
                    "OR AR:$searchTerm_withAl OR AR_PP:$searchTerm_withAl " +
                    "OR AR:^$searchTerm* OR AR_PP:^$searchTerm* " +
                    "OR AR:^$searchTerm_withAl* OR AR_PP:^$searchTerm_withAl*"
        }
        // A MATCH against the table name searches every column, while the column filters in the
        // Arabic expression narrow it to AR and AR_PP.
        val query: String = if (isFr) {
            "SELECT * FROM $OPT_TABLE_NAME WHERE FR MATCH ?"
        } else {
            "SELECT * FROM $OPT_TABLE_NAME WHERE optDictionary MATCH ?"
        }
        val db = openDatabase()
        db?.beginTransaction()
        try {
            val cursor = db?.rawQuery(query, arrayOf(matchExpression))

            while (cursor != null && cursor.moveToNext()) {
                // "::" in stored text marks line breaks for display.
                val ar_word = cursor.getString(AR_ROW).trim().toLowerCase(Locale.getDefault()).replace("::", "\n")
                val fr_word = cursor.getString(FR_ROW).trim().toLowerCase(Locale.getDefault()).replace("::", "\n")
                val fav = cursor.getInt(FAVORITE_ROW)
                val key = cursor.getInt(Row_id)
                // Exact matches move to the front, so searching "chat" puts an entry "chat" before
                // "chaton". The comparison runs after trimming, lower-casing and the "::"
                // replacement.
                if (searchTerm == fr_word || searchTerm == ar_word)
                    wordsList.add(0, WordsArray(ar_word, fr_word, fav, key))
                else wordsList.add(WordsArray(ar_word, fr_word, fav, key))

            }
            cursor?.close()
            db?.setTransactionSuccessful()
        } catch (e: Exception) {
            // Only a damaged file is replaced: a term the index can't parse keeps the favorites.
            if (e is SQLiteDatabaseCorruptException) {
                val dbFile = context?.getDatabasePath(DB_NAME)
                deleteCurrentDb()
                copyDatabase(dbFile)
            }
            e.printStackTrace()
            // The toast is shown for every failure, whether or not the file was replaced.
            showToast("عذرا! ,لقد حدث خطأ المرجو ان تقوم باعادة العملية ")
        } finally {
            db?.endTransaction()
            db?.close()
            return wordsList
        }
    }


    /**
     * The letter is upper-cased and used as a prefix match on the first token of FR, so "a"
     * becomes ^A*.
     */
    fun getDictionaryByChar(letter: String?): ArrayList<WordsArray> {
        val characterList: ArrayList<WordsArray> = ArrayList()
        val db = openDatabase()
        db?.beginTransaction()
        try {
            val query = "SELECT * FROM $OPT_TABLE_NAME WHERE FR MATCH ? "
            val cursor = db?.rawQuery(query, arrayOf("^${letter?.toUpperCase(Locale.getDefault())}*"))
            while (cursor != null && cursor.moveToNext()) {
                val ar_word = cursor.getString(AR_ROW).replace("::", "\n")
                val fr_word = cursor.getString(FR_ROW).replace("::", "\n")
                val is_favorite = cursor.getInt(FAVORITE_ROW)
                val key = cursor.getInt(Row_id)
                val lowerWord = fr_word?.toLowerCase(Locale.getDefault())?.trim()
                val lowerLetter = letter?.toLowerCase(Locale.getDefault())?.trim()
                if (lowerWord == lowerLetter)
                    characterList.add(0, WordsArray(ar_word, fr_word, is_favorite, key))
                else
                    characterList.add(WordsArray(ar_word, fr_word, is_favorite, key))
            }
            cursor?.close()
        } catch (e: Exception) {
            e.printStackTrace()
            val dbFile = context?.getDatabasePath(DB_NAME)
            deleteCurrentDb()
            copyDatabase(dbFile)
            showToast("عذرا! ,المرجو ان تقوم باعادة العملية")
        } finally {
            // Nothing is written here, so ending the transaction without marking it successful
            // loses nothing.
            db?.endTransaction()
            db?.close()
            // The list is sorted by the French text after the connection is closed.
            if (characterList.size > 1)
                characterList.sortBy { it.FRWORD }
            return characterList
        }
    }


    override fun onCreate(db: SQLiteDatabase?) {}

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }


    /**
     * Marks the caller's open transaction successful, so the table is committed when the caller's
     * finally ends that transaction.
     */
    private fun createFavoritesTable(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE IF NOT EXISTS $FAVORITES_TABLE $FAVORITES_TABLE_COLUMNS")
        db?.setTransactionSuccessful()
    }


    /**
     * Rows are read by position in the favorites layout: 0 is FR, 1 is AR and 2 is Row_id. The
     * favorite flag is set to 1 for every row.
     */
    fun getFavorites(): ArrayList<WordsArray> {
        val words: ArrayList<WordsArray> = ArrayList()
        val db = openDatabase()
        db?.beginTransaction()

        try {
            var cursor = db?.rawQuery("SELECT * FROM $FAVORITES_TABLE", null)
            if (cursor != null && cursor.count > 0) {
                while (cursor.moveToNext()) {
                    val ar_word = cursor.getString(1).replace("::", "\n")
                    val fr_word = cursor.getString(0).replace("::", "\n")
                    val key = cursor.getInt(2)
                    words.add(WordsArray(ar_word, fr_word, 1, key))
                }
                cursor.close()
                db?.setTransactionSuccessful()
            } else cursor?.close()
        } catch (e: java.lang.Exception) {
            // A missing favorites table makes the query throw; the table is created here, and this
            // call returns an empty list.
            createFavoritesTable(db)
        } finally {
            db?.endTransaction()
            db?.close()
            return words
        }
    }


    /**
     * Sets the flag in the virtual table and copies the word into the favorites table within one
     * transaction, so both changes commit together. Returns false when the id is not found.
     */
    fun addToFavorites(word_id: Int?): Boolean {
        val db = openDatabase()
        db?.beginTransaction()
        try {
            var cursor = db?.rawQuery("SELECT * FROM $OPT_TABLE_NAME WHERE Row_id = $word_id ", null)
            if (cursor != null && cursor.count == 0) {
                cursor.close()
                return false
            }
            cursor?.moveToFirst()
            val key = cursor?.getInt(Row_id)
            var values = ContentValues()
            values.put("favorite", 1)
            db?.update(OPT_TABLE_NAME, values, "Row_id=$key", null)
            val ar_word = cursor?.getString(AR_ROW)
            val fr_word = cursor?.getString(FR_ROW)
            val row_id = cursor?.getInt(Row_id)
            cursor?.close()
            values = ContentValues()
            values.put("AR", ar_word)
            values.put("FR", fr_word)
            values.put("Row_id", row_id)
            // The favorites table has no key, so adding the same id twice stores a second row.
            db?.insert(FAVORITES_TABLE, null, values)
            db?.setTransactionSuccessful()
            // Returning inside try still runs finally, which ends the transaction and closes the
            // connection.
            return true
        } catch (e: Exception) {
            createFavoritesTable(db)
            showToast("عذرا! ,المرجو ان تقوم باعادة العملية")
            return false
        } finally {
            db?.endTransaction()
            db?.close()
        }
    }

    /**
     * Clears the flag and removes every favorites row with that id. Returns false when the id is
     * not in the dictionary.
     */
    fun deleteFromFavorites(word_id: Int?): Boolean {
        val db = openDatabase()
        db?.beginTransaction()
        try {
            val cursor = db?.rawQuery("SELECT * FROM $OPT_TABLE_NAME WHERE Row_id = $word_id ", null)
            if (cursor != null && cursor.count == 0) {
                cursor.close()
                return false
            }
            cursor?.moveToFirst()
            val key = cursor?.getInt(Row_id)
            val values = ContentValues()
            values.put("favorite", 0)
            cursor?.close()
            db?.update(OPT_TABLE_NAME, values, "Row_id=$key", null)
            db?.delete(FAVORITES_TABLE, "Row_id=$key", null)
            db?.setTransactionSuccessful()
            return true
        } catch (e: Exception) {
            createFavoritesTable(db)
            showToast("عذرا! ,المرجو ان تقوم باعادة العملية")
            return false
        } finally {
            db?.endTransaction()
            db?.close()
        }

    }


    companion object {


        private const val OPT_TABLE_NAME = "optDictionary"
        private const val DICTIONARY_TABLE = "dictionary"
        private const val FAVORITES_TABLE = "favorites"
        /**
         * The same name serves as both the asset name and the target file name.
         */
        private const val DB_NAME = "dictionary_ar_fr-v4.db"
        private const val FAVORITES_TABLE_COLUMNS = "('FR' TEXT,'AR' TEXT,'Row_id' INTEGER)"
        private const val TABLE_COLUMNS = "('AR' TEXT,'FR' TEXT,'AR_PP' TEXT,'favorite' INTEGER DEFAULT 0,'Row_id' INTEGER PRIMARY KEY AUTOINCREMENT)"

        private const val FR_ROW = 1
        /**
         * These indexes follow the TABLE_COLUMNS order: AR is 0, FR is 1, AR_PP is 2, favorite is
         * 3 and Row_id is 4.
         */
        private const val AR_ROW = 0
        private const val FAVORITE_ROW = 3
        private const val Row_id = 4
    }
}
