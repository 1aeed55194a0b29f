/*
 * Holds one word pair with its favorite flag and row id.
 */
package com.eltefen.ar_fr.helpers

data class WordsArray(val ARWORD:String?, var FRWORD:String? , var favorite:Int?, val rowId:Int?)
