// Stand-in for the accessors that the Kotlin Android Extensions plugin generated for
// activity_consent_gdpr (the plugin can't run in this build).
package kotlinx.android.synthetic.main.activity_consent_gdpr

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.eltefen.ar_fr.R

val Activity.sumPrivacy: TextView get() = findViewById(R.id.sumPrivacy)
val Activity.AgreeBtn: AppCompatButton get() = findViewById(R.id.AgreeBtn)
val Activity.PPBtn: AppCompatButton get() = findViewById(R.id.PPBtn)
