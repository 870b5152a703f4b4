/*
 * Logs the failure's message and resumes the waiting coroutine with false.
 */
package jp.talnetix.mdp.model.googlefit

import com.google.android.gms.tasks.OnFailureListener
import jp.talnetix.mdp.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class BodyTemperatureDataFailureListener(
    private val continuation: Continuation<Boolean>
) : OnFailureListener {
    override fun onFailure(e: Exception) {

        Log.d("There was a problem reading the data." + e.localizedMessage)
        // Failure reaches the suspended caller as the value false, not as a thrown exception.
        continuation.resume(false)
    }
}
