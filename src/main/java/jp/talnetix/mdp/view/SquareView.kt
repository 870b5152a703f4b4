package jp.talnetix.mdp.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 幅と同じ高さで表示する正方形のコンテナ。
 */
class SquareView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is passed for the height too, so the height always equals the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
