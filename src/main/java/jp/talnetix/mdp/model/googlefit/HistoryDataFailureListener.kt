/*
 * Logs the failure's message and resumes the waiting coroutine with false.
 */
package jp.talnetix.mdp.model.googlefit

import com.google.android.gms.tasks.OnFailureListener
import jp.talnetix.mdp.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HistoryDataFailureListener(
    private val continuation: Continuation<Boolean>
) : OnFailureListener {
    override fun onFailure(e: Exception) {

        Log.d("There was a problem reading the data." + e.localizedMessage)
        // Resumes normally with false instead of throwing, so the suspended caller receives a
        // plain boolean.
        continuation.resume(false)
    }
}
