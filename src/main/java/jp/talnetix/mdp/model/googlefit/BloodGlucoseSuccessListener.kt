/*
 * Completes a blood glucose read for a suspended coroutine: the response is logged and handed with
 * the patient alias to GoogleFitHelper.printBloodGlucoseData, and then the continuation resumes
 * with true.
 */
package jp.talnetix.mdp.model.googlefit

import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnSuccessListener
import jp.talnetix.mdp.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 血糖の読み込み成功時のリスナー
 * @param patientAlias String
 * @param continuation Continuation<Boolean>
 */
internal class BloodGlucoseSuccessListener(
    private val patientAlias: String,
    private val continuation: Continuation<Boolean>
) : OnSuccessListener<DataReadResponse> {
    override fun onSuccess(response: DataReadResponse) {
        Log.d(response.toString())
        GoogleFitHelper.printBloodGlucoseData(patientAlias, response)
        // This comes last, so the waiting caller continues only after the data has been printed.
        continuation.resume(true)
    }
}
