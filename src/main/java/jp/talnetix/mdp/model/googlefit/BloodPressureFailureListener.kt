/*
 * Reports a failed blood pressure read by logging the exception's message and resuming the waiting
 * coroutine with false, so the caller gets no exception.
 */
package jp.talnetix.mdp.model.googlefit

import com.google.android.gms.tasks.OnFailureListener
import jp.talnetix.mdp.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 血圧の読み込み失敗時のリスナー
 */
internal class BloodPressureFailureListener(
    private val continuation: Continuation<Boolean>
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.d("There was a problem reading the data.${e.localizedMessage}")
        continuation.resume(false)
    }
}
