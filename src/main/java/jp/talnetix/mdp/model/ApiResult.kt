/*
 * Holds one API call's header text, parsed body and result type, defaulting to Success.
 */
package jp.talnetix.mdp.model

import jp.talnetix.mdp.validation.type.NetworkResultType

data class ApiResult(
    var header: String,
    var body: BodyData,
    var resultType: NetworkResultType = NetworkResultType.Success
)
