/*
 * Applies a prescription sync sent by a mini-app page for one patient alias. It first deletes
 * every id listed in deleted_prescriptions, then builds a record from each entry in prescriptions
 * and stores it through DataManagerMedicalBook. Deletions run before the prescriptions key is
 * checked, so a payload with no prescriptions still removes records. Each failed check writes a
 * line to the mini-app console through miniAppHandler.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.DataManagerMedicalBook
import jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.forEach

import org.json.JSONArray
import org.json.JSONObject

//======================================================================
// AddPrescriptionDetailInfoHandler
//======================================================================
class AddPrescriptionDetailInfoHandler : RequestHandler {
    enum class Name(val value: String){
        DeletedPrescriptions("deleted_prescriptions"),
        PatientAlias("patient_alias"),
        Prescriptions("prescriptions"),
        ;
    }
    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        // let is inline, so each return inside this block leaves execute itself.
        data?.let {
            if (!it.has(Name.PatientAlias.value)) {
                miniAppHandler.addConsoleLog("addPrescriptionDetailInfo: no patientAlias")
                return
            }
            val patientAlias = it.get(Name.PatientAlias.value) as String

            if (!it.has(Name.DeletedPrescriptions.value)) {
                miniAppHandler.addConsoleLog("addPrescriptionDetailInfo: no deleted_prescriptions")
                return
            }
            // The value must be a JSONArray; any other type makes the cast throw before anything
            // is deleted.
            val deletedPrescriptions = it.get(Name.DeletedPrescriptions.value) as JSONArray
            deletedPrescriptions.let { jarray ->
                for (i in 0 until jarray.length()) {
                    // getString turns a numeric id into text, so ids may be sent as numbers or
                    // strings.
                    val deletedPrescriptionId = jarray.getString(i)
                    DataManagerMedicalBook.deletePrescriptionDetailInfo(patientAlias, deletedPrescriptionId)
                }
            }

            if (!it.has(Name.Prescriptions.value)) {
                miniAppHandler.addConsoleLog("addPrescriptionDetailInfo: no persons")
                return
            }
            val prescriptions = it.get(Name.Prescriptions.value) as JSONArray
            // Here it is each array entry, which shadows the outer payload; every record is tagged
            // with the same patientAlias.
            prescriptions.forEach {
                val record = PrescriptionDetailInfoRecord.create(patientAlias, it)
                DataManagerMedicalBook.setPrescriptionDetailInfo(record)
            }
        } ?: run {
            // Reached only when data is null.
            miniAppHandler.addConsoleLog("addPrescriptionDetailInfo: no data")
        }
    }

    companion object {
        const val name: String = "addPrescriptionDetailInfo"
        private var instance: AddPrescriptionDetailInfoHandler? = null
        fun getInstance(): AddPrescriptionDetailInfoHandler {
            return instance ?: synchronized(this) {
                instance ?: AddPrescriptionDetailInfoHandler().also { instance = it }
            }
        }
    }
}
