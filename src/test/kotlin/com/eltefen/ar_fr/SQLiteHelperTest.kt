/*
 * Tests SQLiteHelper's Arabic search ordering and its favorites flag and table, using rows of the
 * bundled dictionary.
 */
package com.eltefen.ar_fr

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SQLiteHelperTest : AppTest() {
    @Test
    fun arabicSearchPutsTheExactMatchBeforeTheOthersAndShowsTheWrittenWord() {
        // The exact match is listed before the other word that contains the query.
        assertEquals(listOf("livre", "annuaire"), db.getTransWords("الكتاب", "AR").map { it.FRWORD })
        // The returned ARWORD is the stored spelling of the word, which differs from the query
        // text.
        assertEquals("التّرك", db.getTransWords("الترك", "AR").first { it.FRWORD == "abandon" }.ARWORD)
    }

    @Test
    fun aTermTheIndexCannotParseFindsNothingAndKeepsTheFavorites() {
        assertTrue(db.addToFavorites(2859))
        // A term the index cannot parse returns an empty list, and the favorite added before it
        // stays.
        assertTrue(db.getTransWords("-ment", "AR").isEmpty())
        assertEquals(listOf(2859), db.getFavorites().map { it.rowId })
    }

    @Test
    fun favoritesChangeTheFlagAndTheTableTogether() {
        assertTrue(db.addToFavorites(2859))
        assertEquals(1, db.getRowAt(2859)?.favorite)
        assertEquals(listOf(2859), db.getFavorites().map { it.rowId })
        assertTrue(db.deleteFromFavorites(2859))
        assertEquals(0, db.getRowAt(2859)?.favorite)
        assertTrue(db.getFavorites().isEmpty())
        // A rowId with no row returns false and adds nothing.
        assertFalse(db.addToFavorites(99999))
        assertTrue(db.getFavorites().isEmpty())
    }
}
