package jp.talnetix.mdp.model.googlefit

import kotlinx.serialization.Serializable

/**
 * Api との送受信で使用する Data Class
 * 機器連携の受信データ用クラス
 *
 * @param patient_alias ユーザ匿名 ID
 * @property asynchronous_data T 型の時系列データ
 */
@Serializable
data class DeviceLinkageResponse<T>(
    val patient_alias: String,
    val asynchronous_data: List<T>
)
