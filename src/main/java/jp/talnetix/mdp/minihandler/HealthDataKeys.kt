/*
 * Maps health-data request keys to their raw JSON strings, and invoke("start") returns Start,
 * while any unmatched string returns null.
 */
package jp.talnetix.mdp.minihandler

enum class HealthDataKeys(val rawValue: String) {
    IsSendServer("is_send_server"),
    Start("start"),
    End("end"),
    Target("target"),
    PatientAlias("patient_alias"),
    Data("data"),
    DataMax("data_max"),
    DataNumber("data_number");

    companion object {
        operator fun invoke(rawValue: String): HealthDataKeys? {
            return values().firstOrNull { it.rawValue == rawValue }
        }
    }
}
