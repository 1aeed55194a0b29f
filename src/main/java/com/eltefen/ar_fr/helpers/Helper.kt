/*
 * Groups static utilities: a computed dotted string, a restyled Snackbar, and outbound intents for
 * rating, mailing, sharing, the developer's store page and the privacy policy. The Context-taking
 * methods accept null, and their launches are then skipped. The store methods try the market
 * scheme first and fall back to the web address only when that launch throws.
 */
package com.eltefen.ar_fr.helpers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.eltefen.ar_fr.R
import com.google.android.material.snackbar.Snackbar

class Helper {

    companion object {
        val getPackage: String
            get() {
                // Each segment is a letter list reversed and concatenated with fold; the three
                // segments are then joined with dots, and the string is rebuilt on every read.
                val m = listOf("m", "o", "c").reversed().fold("") { acc, s -> acc + s }
                val y = listOf("y", "r", "a", "n", "o", "i", "t", "c", "i", "d").reversed()
                    .fold("") { acc, s -> acc + s }
                val rf = listOf("r", "f", "_", "r", "a").reversed()
                    .fold("") { acc, s -> acc + s }
                return "$m.$y.$rf"
            }

        //Show Snackbar with custom font and color
        fun showSnackBar(context: Context?, view: View?, string: String?) {
            // Both a context and an anchor view are required; a null message is still shown, as
            // empty text.
            if (context == null || view == null) return
            // Created with empty text; the message, font and color are then applied directly to
            // the Material snackbar_text view.
            val snackBar = Snackbar.make(view, "", Snackbar.LENGTH_SHORT)
            // The asset font is loaded again on every call, and createFromAsset throws if the file
            // is absent.
            val typeface = Typeface.createFromAsset(context.resources?.assets, "fonts/ar_font.ttf")
            val snackBarLayout = snackBar.view as Snackbar.SnackbarLayout?
            val textView: TextView? = snackBarLayout?.findViewById(R.id.snackbar_text)
            // If the inner text view is not found, the snackbar still shows with no text and the
            // default style, apart from the white background.
            if (textView != null) {
                textView.text = string
                textView.typeface = typeface
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }
            snackBarLayout?.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            snackBar.show()
        }

        /**
         * Records isRated before any launch, so the flag is set even when no store can be opened;
         * a null preferences object skips the write.
         */
        fun rateApp(context: Context?, sp: SharedPreferences?) {
            val editor = sp?.edit()
            editor?.putBoolean("isRated", true)?.apply()
            // Falls back to the web listing only when the market-scheme launch throws, for example
            // when no app handles it; the fallback launch is outside the try.
            try {
                context?.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=${context.packageName}")))
            } catch (ex: Exception) {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                    )
                )
            }
        }
        fun contact(context : Context?){
            try {
                val mIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "mailto:apps@developer.example"
                    )
                )
                // Subject is the app name; with a null context the subject is null and nothing is
                // launched.
                mIntent.putExtra(Intent.EXTRA_SUBJECT, context?.getString(R.string.app_name))
                context?.startActivity(mIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        fun share(context: Context?){
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, context?.getString(R.string.str_share_text))
            try {
                // The chooser lets the user pick the target app; any launch failure is only
                // printed.
                context?.startActivity(Intent.createChooser(intent, "شارك عن طريق :"))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        fun gotoStore(context : Context?){
            var i: Intent
            var uri = Uri.parse("market://dev?id=DEVELOPER_ID")
            // Same market-then-web fallback as rateApp, here for the developer page; the web
            // launch is likewise outside the try.
            try {
                i = Intent(Intent.ACTION_VIEW, uri)
                context?.startActivity(i)
            } catch (e: Exception) {
                uri = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
                i = Intent(Intent.ACTION_VIEW, uri)
                context?.startActivity(i)
            }
        }

        fun gotoPrivacyPolicy(context: Context?){
            try {
                val uri =
                    Uri.parse("https://dictionary.example/privacy-policy")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Failures, such as no app able to open the address, are only printed.
                context?.startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

}
