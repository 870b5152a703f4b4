/*
 * On a successful blood pressure read, logs the response and passes it with the patient alias to
 * GoogleFitHelper.printBloodPressureData, and only then resumes the waiting coroutine with true.
 */
package jp.talnetix.mdp.model.googlefit

import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnSuccessListener
import jp.talnetix.mdp.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * 血圧の読み込み成功のリスナー
 */
internal class BloodPressureSuccessListener(
    private val patientAlias: String,
    private val continuation: Continuation<Boolean>
) : OnSuccessListener<DataReadResponse> {
    override fun onSuccess(response: DataReadResponse) {
        Log.d(response.toString())
        GoogleFitHelper.printBloodPressureData(patientAlias, response)
        continuation.resume(true)
    }
}
