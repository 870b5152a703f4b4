/*
 * Supplies the pages of a ViewPager2 tutorial, with one TutorialFragment for each drawable id. The
 * list is chosen once, at construction, from AppType.current(). getItemCount and createFragment
 * both read that list, so the page count and the images stay in step.
 */
package jp.talnetix.mdp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import jp.talnetix.mdp.R
import jp.talnetix.mdp.fragment.TutorialFragment
import jp.talnetix.mdp.util.AppType
import jp.talnetix.mdp.util.Log

class TutorialPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
    /**
     * In each list the first entry repeats the second-to-last and the last entry repeats the
     * second, so MDP yields 6 pages and KFT yields 7.
     */
    var dataList: MutableList<Int>

    init {
        // The when has no else branch, so each AppType value needs its own list here or the code
        // will not compile.
        dataList = when (AppType.current()) {
            AppType.MDP -> mutableListOf(
                R.drawable.ic_tutorial_04,
                R.drawable.ic_tutorial_01,
                R.drawable.ic_tutorial_02,
                R.drawable.ic_tutorial_03,
                R.drawable.ic_tutorial_04,
                R.drawable.ic_tutorial_01,
            )
            AppType.KFT -> mutableListOf(
                R.drawable.ic_tutorial_05,
                R.drawable.ic_tutorial_01,
                R.drawable.ic_tutorial_02,
                R.drawable.ic_tutorial_03,
                R.drawable.ic_tutorial_04,
                R.drawable.ic_tutorial_05,
                R.drawable.ic_tutorial_01,
            )
        }
    }

    override fun getItemCount(): Int {
        Log.d("count: ${dataList.size}")
        return dataList.size
    }

    override fun createFragment(position: Int): Fragment {
        Log.d("$position, ${AppType.current()}")
        val fragment = TutorialFragment()
        fragment.imageId = dataList[position]
        return fragment
    }
}
