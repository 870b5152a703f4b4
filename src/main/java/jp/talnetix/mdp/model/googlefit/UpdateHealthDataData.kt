/*
 * Serializable body of a health-data update request; every property has a default, so callers may
 * leave any field unset.
 */
package jp.talnetix.mdp.model.googlefit

/**
 * 健康データ更新リクエストの内容．
 */
@kotlinx.serialization.Serializable
class UpdateHealthDataData {

    @kotlinx.serialization.SerialName("is_send_server")
    var isSendServer: Int = 0
    var start: String? = null
    var end: String? = null
    var target: String? = null

    @kotlinx.serialization.SerialName("patient_alias")
    var patientAlias: String? = null

}
