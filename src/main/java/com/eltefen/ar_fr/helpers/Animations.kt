/*
 * Fades a view in or out with a 300 ms alpha animation, and show makes the view visible before
 * fading it in.
 */
package com.eltefen.ar_fr.helpers

import android.view.View
import android.view.animation.AlphaAnimation

class Animations {
    companion object {
        private const val duration: Long = 300

        fun show(src: View?) {
            if (src == null) return
            src.visibility = View.VISIBLE
            val animation = AlphaAnimation(0f, 1f).apply {
                this.duration = Animations.duration
                // fillAfter keeps the view at full alpha after the fade-in ends.
                fillAfter = true
            }
            src.startAnimation(animation)
        }

        fun hide(src: View?) {
            if (src == null) return
            val animation = AlphaAnimation(1f, 0f).apply {
                this.duration = Animations.duration
                fillBefore = true
            }
            src.startAnimation(animation)
        }
    }
}
