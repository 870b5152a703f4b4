/*
 * Handles setPersonInfo by making the stored person records match the persons array in data. Each
 * element is converted and saved through DataManagerMedicalBook, and its patientAlias is
 * collected. Then every stored person whose alias is not in that list is deleted, together with
 * all their prescription detail data. Missing persons or null data only log to the console and
 * change nothing.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView

import jp.talnetix.mdp.model.DataManagerMedicalBook
import jp.talnetix.mdp.model.data.PersonInfoRecord
import jp.talnetix.mdp.util.forEach
import jp.talnetix.mdp.util.Log

import org.json.JSONArray
import org.json.JSONObject

// setPersonInfo
class SetPersonInfoHandler : RequestHandler {

    companion object {
        const val name = "setPersonInfo"

        private var instance: SetPersonInfoHandler? = null
        fun getInstance(): SetPersonInfoHandler {
            return instance ?: synchronized(this) {
                instance ?: SetPersonInfoHandler().also { instance = it }
            }
        }
    }

    enum class Name(val value: String) {
        Persons("persons"),
    }

    override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
        Log.d()
        // request parameter
        if (data != null) {
            if (data.has(Name.Persons.value)) {
                val persons = data.get(Name.Persons.value) as JSONArray

                val patientAliasList = mutableListOf<String>()
                // Saving comes before pruning, so newly saved records already appear in
                // getAllPersonInfo, but they always survive because their aliases are in the list.
                persons.forEach { element ->
                    val personInfo = PersonInfoRecord.create(element)
                    DataManagerMedicalBook.setPersonInfo(personInfo)
                    // リストから削除するデータの存在確認用
                    patientAliasList.add(personInfo.patientAlias)
                }

                // リストから削除されたデータの処理
                DataManagerMedicalBook.getAllPersonInfo().forEach {
                    // An empty persons array leaves this list empty, so every stored person and
                    // their prescriptions are deleted.
                    if (!patientAliasList.contains(it.patientAlias)) {
                        // 個人情報削除
                        DataManagerMedicalBook.deletePersonInfo(it.patientAlias)
                        // お薬手帳データ削除
                        DataManagerMedicalBook.deleteAllPrescriptionDetailInfo(it.patientAlias)
                    }
                }

            } else {
                miniAppHandler.addConsoleLog("setPersonInfo: no persons")
            }
        } else {
            miniAppHandler.addConsoleLog("setPersonInfo: no data")
        }
    }
}
