// Stand-in for Google's consent SDK (not served by Maven Central): only the member the app calls.
package com.google.ads.consent

import android.content.Context

class ConsentInformation private constructor() {
    /** No consent server can be reached here, so the location is unknown: true. */
    val isRequestLocationInEeaOrUnknown = true

    companion object {
        fun getInstance(context: Context?) = ConsentInformation()
    }
}
