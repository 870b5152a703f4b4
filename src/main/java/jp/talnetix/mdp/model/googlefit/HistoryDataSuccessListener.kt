/*
 * Logs a successful DataReadResponse, passes it with patientAlias to GoogleFitHelper.printData,
 * then resumes the waiting coroutine with true.
 */
package jp.talnetix.mdp.model.googlefit

import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnSuccessListener
import jp.talnetix.mdp.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class HistoryDataSuccessListener(
    private val patientAlias: String,
    private val continuation: Continuation<Boolean>
) : OnSuccessListener<DataReadResponse> {
    override fun onSuccess(response: DataReadResponse) {

        Log.d(response.toString())
        GoogleFitHelper.printData(patientAlias, response)
        // This comes after printData, so the caller continues only once that call has returned.
        continuation.resume(true)
    }
}
