/*
 * A plain separator View whose only behavior is painting the darker_grey color resource as its
 * background.
 */
package com.eltefen.ar_fr.helpers

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.eltefen.ar_fr.R

class Divider : View {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.setBackgroundResource(R.color.darker_grey)
    }
}
