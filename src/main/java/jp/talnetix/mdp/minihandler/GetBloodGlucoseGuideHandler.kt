/*
 * Answers a mini app's blood glucose guide request. It reads a patient alias from the request
 * JSON, looks up that patient's guide through DataManagerBLE, and copies its six thresholds into a
 * response, using a new BloodGlucoseGuideRecord's values when none is found. The response is
 * serialized with kotlinx Json, wrapped by MiniAppHandler.createResponse and run in the WebView.
 */
package jp.talnetix.mdp.minihandler

import android.webkit.WebView
import jp.talnetix.mdp.model.DataManagerBLE
import jp.talnetix.mdp.model.data.BloodGlucoseGuideRecord
import jp.talnetix.mdp.util.Log
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONObject

class GetBloodGlucoseGuideHandler : RequestHandler {

  companion object {
    private var instance: GetBloodGlucoseGuideHandler? = null

    /**
     * The lock is taken only while no instance exists, and the second null check inside it keeps
     * two racing callers from each creating one.
     */
    fun getInstance(): GetBloodGlucoseGuideHandler = instance ?: synchronized(this) {
      instance ?: GetBloodGlucoseGuideHandler().also { instance = it }
    }

    const val name = "getBloodGlucoseGuide"

  }

  /**
   * Keys read from the incoming request JSON.
   */
  enum class Name(val value: String) {
    PatientAlias("patient_alias"),
  }

  override fun execute(webView: WebView, data: JSONObject?, miniAppHandler: MiniAppHandler) {
    Log.d()
    // Missing data or an empty alias only logs to the mini app console and returns, so the page
    // receives no response.
    if (data == null) {
      miniAppHandler.addConsoleLog("no data")
      return
    }
    val patientAlias = data.getString(Name.PatientAlias.value)
    if (patientAlias.isNullOrEmpty()) {
      miniAppHandler.addConsoleLog("getHealthData: no patientAlias")
      return
    }

    val record = DataManagerBLE.getBloodGlucoseGuide(patientAlias)
    val guide = GetBloodGlucoseGuideHandlerResponseData()
    if (record != null) {
      Log.d("also")
      guide.emergencyHigh = record.emergencyHigh
      guide.warningHigh = record.warningHigh
      guide.targetHigh = record.targetHigh
      guide.targetLow = record.targetLow
      guide.warningLow = record.warningLow
      guide.emergencyLow = record.emergencyLow
    } else {
      Log.d("run")
      // no stored guide: fall back to the record's defaults
      val defaultRecord = BloodGlucoseGuideRecord()
      guide.emergencyHigh = defaultRecord.emergencyHigh
      guide.warningHigh = defaultRecord.warningHigh
      guide.targetHigh = defaultRecord.targetHigh
      guide.targetLow = defaultRecord.targetLow
      guide.warningLow = defaultRecord.warningLow
      guide.emergencyLow = defaultRecord.emergencyLow
    }

    Log.d("emergencyHigh: ${guide.emergencyHigh}")

    val response = GetBloodGlucoseGuideHandlerResponse()
    response.getBloodGlucoseGuide = guide

    // The default Json leaves out properties equal to their declared defaults, so any threshold of
    // -1 is omitted from the output.
    val json = Json.encodeToString(response)

    val script = MiniAppHandler.createResponse(json)
    miniAppHandler.addConsoleLog("response: $script")
    // evaluateJavascript must run on the WebView's UI thread, so the script is posted there.
    webView.post {
      webView.evaluateJavascript(script, null)
    }
  }

  // response
  @Serializable
  class GetBloodGlucoseGuideHandlerResponse {
    var getBloodGlucoseGuide: GetBloodGlucoseGuideHandlerResponseData? = null
  }

  @Serializable
  class GetBloodGlucoseGuideHandlerResponseData {
    var emergencyHigh: Int = -1
    var warningHigh: Int = -1
    var targetHigh: Int = -1
    var targetLow: Int = -1
    var warningLow: Int = -1
    var emergencyLow: Int = -1
  }

}
