/*
 * Shows the GDPR consent screen. It fills a privacy-policy link into the summary text, stores the
 * user's agreement as a boolean in the app's shared preferences, and then hands over to
 * MainActivity. The preferences handle is looked up on a background thread started in onCreate,
 * and the Agree handler writes through it only if that lookup has finished.
 */
package com.eltefen.ar_fr.ads

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.text.HtmlCompat
import com.eltefen.ar_fr.MainActivity
import com.eltefen.ar_fr.R
import kotlinx.android.synthetic.main.activity_consent_gdpr.*

class ConsentGDPRActivity : AppCompatActivity() {
    companion object {
        /**
         * Held in the companion, so it outlives this activity and is shared by every instance of
         * it.
         */
        private var prefs: SharedPreferences? = null
        private val privacyPolicyUrl = "https://dictionary.example/privacy-policy"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent_gdpr)

        // Preferences are fetched off the main thread. prefs stays null until this runs, and the
        // safe calls on it do nothing while it is null.
        Thread(object:Runnable{
            override fun run() {
                // Same file name as the ad loaders use, so the consent flag shares their store.
                prefs=this@ConsentGDPRActivity.getSharedPreferences(packageName + ".data", MODE_PRIVATE)
            }
        }).start()

        // The layout text holds the marker PPLINK, which is swapped for an HTML sentence with an
        // anchor to the policy page before the text is rendered.
        val html:String=sumPrivacy.text.toString().replace("PPLINK"," for more information please read <strong><a href='$privacyPolicyUrl'>Privacy policy</a><strong>.")
        sumPrivacy.text= HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        sumPrivacy.isClickable=true
        // Without LinkMovementMethod the anchor would render, but taps on it would not open
        // anything.
        sumPrivacy.movementMethod= LinkMovementMethod.getInstance()

        AgreeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                prefs?.edit()?.putBoolean("GDPR_consent",true)?.apply()
                startActivity(Intent(this@ConsentGDPRActivity,MainActivity::class.java))
                // Finishing removes the consent screen from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish()
            }
        })

        PPBtn.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view: View) {
                // Leaves link handling to whichever app answers ACTION_VIEW for the policy URL.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl)))
            }
        })
    }
}
