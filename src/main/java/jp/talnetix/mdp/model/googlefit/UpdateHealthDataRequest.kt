/*
 * Wraps one nullable update payload, keyed by its property name updateHealthData.
 */
package jp.talnetix.mdp.model.googlefit

/**
 * 健康データ更新リクエスト．
 */
@kotlinx.serialization.Serializable
class UpdateHealthDataRequest {
    var updateHealthData: UpdateHealthDataData? = null
}
