/*
 * Draws a row of dot images, one for each ViewPager2 page, and highlights the dot for the selected
 * page. setViewPager reads the adapter's item count and has createPageControl add the dots to this
 * layout. It then registers a callback that repaints the dots on every page selection. The
 * imageViews array is shared between the two steps, so the dots must exist before any selection
 * arrives.
 */
package jp.talnetix.mdp.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import jp.talnetix.mdp.R
import jp.talnetix.mdp.util.Log

/**
 * This class defines the PageControlView.
 */
class PageControlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Holds one dot for each page, indexed by page position.
     */
    private lateinit var imageViews: Array<ImageView>

    /**
     * Set the ViewPager2 object to the PageControlView.
     *
     * @param viewPager the ViewPager2 object
     */
    fun setViewPager(viewPager: ViewPager2) {
        Log.d()
        // The adapter must already be attached; a null adapter makes this cast throw.
        val pagerAdapter = viewPager.adapter as RecyclerView.Adapter<*>
        val count = pagerAdapter.itemCount

        // 0ページの場合は処理しない
        if (count < 1) {
            return
        }

        // ImageViewの集合を作成する
        createPageControl(count)

        //ページ切り替え時のイベントリスナーの登録
        viewPager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    Log.d()
                }

                override fun onPageSelected(position: Int) {
                    Log.d()
                    val pAdapter = viewPager.adapter as RecyclerView.Adapter<*>
                    val cnt = pAdapter.itemCount
                    val views = imageViews

                    //以前のViewを初期化
                    for (idx in 0 until cnt) {
                        views[idx].setImageResource(R.drawable.shape_page_control_default)
                    }
                    //現在表示しているViewをマーキング
                    views[position].setImageResource(R.drawable.shape_page_control_selected)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    Log.d()
                }
            }
        )
    }

    private fun createPageControl(imageViewNum: Int) {
        Log.d()
        imageViews = Array(imageViewNum) { ImageView(context) }

        for (i in imageViews.indices) {
            imageViews[i].setImageResource(R.drawable.shape_page_control_default)
            // The sizes are raw pixels: 20 px dots with 10 px side margins, which puts the dot
            // centres 40 px apart.
            val layoutParams = LayoutParams(20, 20)
            layoutParams.setMargins(10, 0, 10, 0)
            imageViews[i].layoutParams = layoutParams
            addView(imageViews[i])
        }
        // Dot 0 starts out selected to match page 0, but it is hidden along with the last dot.
        // With 5 pages only dots 1 to 3 show, and with a single page its only dot is hidden.
        imageViews[0].setImageResource(R.drawable.shape_page_control_selected)
        imageViews[0].visibility = GONE // 左端を非表示に
        imageViews[imageViews.size - 1].visibility = GONE // 右端を非表示に
    }
}
