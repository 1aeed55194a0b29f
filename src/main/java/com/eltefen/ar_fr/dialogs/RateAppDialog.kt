/*
 * Shows a bottom sheet that asks the user to rate the app in two steps. The first positive tap
 * swaps the title for explanatory text and relabels both buttons, and the second calls
 * Helper.rateApp and closes the sheet. The tap count sits in a companion object, so it carries
 * over between instances and is reset to 0 only by setCanceledOnTouchOutside.
 */
package com.eltefen.ar_fr.dialogs

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.eltefen.ar_fr.R
import com.eltefen.ar_fr.helpers.Animations
import com.eltefen.ar_fr.helpers.Helper
import com.google.android.material.bottomsheet.BottomSheetDialog

class RateAppDialog(
    context: Context,
    private val preferences: SharedPreferences?
) : BottomSheetDialog(context) {

    private companion object {
        /**
         * Counts positive taps: 0 before any tap, 1 once the explanation is shown, 2 when the
         * rating is launched.
         */
        var positiveButtonCount: Int? = 0
    }

    /**
     * Resets the shared tap count, so a sheet configured this way starts again at the first step.
     */
    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        positiveButtonCount = 0
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setBackgroundColor(
            ContextCompat.getColor(
                context,
                android.R.color.transparent
            )
        )
        setContentView(R.layout.dialog_rate_app)

        findViewById<AppCompatButton>(R.id.positiveButton)?.setOnClickListener {
            positiveButtonCount = positiveButtonCount?.plus(1)
            if (positiveButtonCount == 2) {
                Helper.rateApp(context, preferences)
                cancel()
            } else if (positiveButtonCount == 1) {
                // The title is animated out and then removed from the layout so the text can take
                // its place.
                Animations.hide(findViewById<TextView>(R.id.dialogTitle))
                findViewById<TextView>(R.id.dialogTitle).visibility = View.GONE
                findViewById<TextView>(R.id.dialogText).visibility = View.VISIBLE
                Animations.show(findViewById<TextView>(R.id.dialogText))
                findViewById<AppCompatButton>(R.id.positiveButton).text = "حسناً"
                findViewById<AppCompatButton>(R.id.negativeButton).text = "ليس الان"
            }
        }

        findViewById<AppCompatButton>(R.id.negativeButton)?.setOnClickListener {
            // Declining before any positive tap stores isRated as true; declining after the first
            // tap only closes the sheet.
            if (positiveButtonCount == 0) {
                preferences?.edit()?.putBoolean("isRated", true)?.apply()
            }
            cancel()
        }

    }
}
