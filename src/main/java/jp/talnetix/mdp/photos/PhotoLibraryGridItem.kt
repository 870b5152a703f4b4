/*
 * Holds one grid photo and its selection number as LiveData, showing the number only when it
 * exceeds the count already selected.
 */
package jp.talnetix.mdp.photos

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import jp.talnetix.mdp.util.Log

data class PhotoLibraryGridItem(
    val mediaUri: String,
    val lifecycleOwner: LifecycleOwner,
    val selected: Int
) {
    val number = MutableLiveData<String?>(null)
    val isVisibleNumber = MutableLiveData<Boolean>(false)

    init {
        Log.d()
        number.observe(lifecycleOwner) {
            // With selected 2, number "3" gives 1 > 0 and shows; "2" or null hides.
            isVisibleNumber.value = it != null && it.toInt() - selected > 0
        }
    }

    fun setNumber(num: Int) {
        Log.d()
        number.value = num.toString()
    }
}
