/*
 * Reports a failed blood glucose read to a suspended coroutine by logging the error message and
 * resuming its continuation with false instead of throwing.
 */
package jp.talnetix.mdp.model.googlefit

import com.google.android.gms.tasks.OnFailureListener
import jp.talnetix.mdp.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 血糖の読み込み失敗時のリスナー
 * @param continuation Continuation<Boolean>
 */
internal class BloodGlucoseFailureListener(
    private val continuation: Continuation<Boolean>
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.d("There was a problem reading the data.${e.localizedMessage}")
        continuation.resume(false)
    }
}
