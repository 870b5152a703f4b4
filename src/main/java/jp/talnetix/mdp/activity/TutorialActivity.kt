/*
 * Shows a swipeable tutorial whose pages wrap around, with a page indicator and two buttons that
 * lead to registration or login. The first and last adapter positions act as edge pages. When the
 * pager is idle or starts a drag on either of them, it jumps without animation to the matching
 * inner page, so swiping appears to cycle forever.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import jp.talnetix.mdp.adapter.TutorialPagerAdapter
import jp.talnetix.mdp.databinding.ActivityTutorialBinding
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.view.PageControlView

class TutorialActivity : FragmentActivity() {

    private lateinit var binding: ActivityTutorialBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)
        binding = ActivityTutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val adapter = TutorialPagerAdapter(this)
        val pager: ViewPager2 = binding.pager
        pager.adapter = adapter

        // チュートリアル画面を循環させる
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                when (state) {
                    ViewPager2.SCROLL_STATE_IDLE,
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        // For a list of 5 entries, index 0 jumps to 3 and index 4 jumps to 1, so
                        // only indices 1 to 3 stay on screen.
                        when (pager.currentItem) {
                            // 1ページ目でスワイプさせた際には最終ページへ
                            0 -> pager.setCurrentItem(adapter.dataList.size - 2, false)
                            // 最終ページでスワイプさせた際には2ページ目へ
                            adapter.dataList.size - 1 -> pager.setCurrentItem(1, false)
                        }
                    }
                }
            }
        })

        // ページコントロールを表示する
        val pageControlView: PageControlView = binding.pageControlView
        // The indicator is attached before the pager moves to index 1, the first inner page, so
        // display never starts on an edge page.
        pageControlView.setViewPager(pager)

        // 0ページ目から表示されないようにする
        pager.setCurrentItem(1, false)

        // 新規ユーザー登録画面
        binding.positive.setOnClickListener {
            Log.d()
            startActivity(Intent(this, RegistrationMethodActivity::class.java))
            // Finishing removes the tutorial from the back stack, so going back from registration
            // does not return here.
            finish()
        }
        // ログイン画面
        binding.negative.setOnClickListener {
            Log.d()
            startActivity(Intent(this, LoginActivity::class.java))
            // Login likewise replaces the tutorial rather than stacking above it.
            finish()
        }
    }
}
