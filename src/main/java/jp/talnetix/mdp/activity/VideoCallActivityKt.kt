@file:JvmName("VideoCallActivityKt")

package jp.talnetix.mdp.activity

import android.view.View
import android.widget.TextView
import jp.talnetix.mdp.util.Log

/**
 * The text changes while the view is invisible. completion runs only after the fade-in ends.
 */
internal fun TextView.setTextAnimation(value: String, completion: (() -> Unit)? = null) {
    Log.d()
    fadeOutAnimation {
        text = value
        fadeInAnimation { completion?.invoke() }
    }
}

fun View.fadeInAnimation(duration: Long = 200, completion: (() -> Unit)? = null) {
    Log.d()
    // Starting from 0 makes the fade visible even if the view was already shown.
    alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(duration).withEndAction {
        completion?.invoke()
    }
}

fun View.fadeOutAnimation(duration: Long = 200, completion: (() -> Unit)?) {
    Log.d()
    animate().alpha(0f).setDuration(duration).withEndAction {
        // INVISIBLE keeps the view's layout space, so nothing around it moves.
        visibility = View.INVISIBLE
        completion?.invoke()
    }
}


private const val TIMER_INTERVAL: Long = 1000
