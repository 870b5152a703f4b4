/*
 * A compound view that inflates circle_text_view into itself and passes text and an enabled flag
 * to its tvCircleText child.
 */
package jp.talnetix.mdp.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.talnetix.mdp.R

/**
 * このクラスでは、UIコンポーネントを作成する。
 */
class CircleTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    init {
        val inflater = LayoutInflater.from(context)
        // The true argument attaches the layout to this view, which is what lets the later
        // findViewById calls find tvCircleText.
        inflater.inflate(R.layout.circle_text_view, this, true)
    }

    fun setText(text: String) {
        // If the child is missing, the text is dropped without error.
        findViewById<TextView>(R.id.tvCircleText)?.text = text
    }

    /**
     * The value is kept in the field and also mirrored onto the child's enabled state.
     */
    var isPositive: Boolean = false
        set(value) {
            field = value
            findViewById<TextView>(R.id.tvCircleText)?.isEnabled = value
        }
}
