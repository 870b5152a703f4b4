/*
 * A button that logs each click through Log.d before the normal click handling runs.
 */
package jp.talnetix.mdp.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import jp.talnetix.mdp.util.Log

/**
 * このクラスは、リセットボタンをクリックしたときに使用される。
 */
class ResetButton : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Android routes both touch clicks and accessibility clicks through performClick, so this
     * override logs both kinds.
     */
    override fun performClick(): Boolean {
        Log.d()
        return super.performClick()
    }
}
