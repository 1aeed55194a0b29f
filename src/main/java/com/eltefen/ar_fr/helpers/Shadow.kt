/*
 * A plain View whose only behavior is drawing the drop_shadow drawable as its background.
 */
package com.eltefen.ar_fr.helpers

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.eltefen.ar_fr.R

class Shadow : View {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        this.setBackgroundResource(R.drawable.drop_shadow)
    }
}
