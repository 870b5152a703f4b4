/*
 * Outcomes of a network request. Only ConnectionFailed carries a code string.
 */
package jp.talnetix.mdp.validation.type

enum class NetworkResultType  {
    AccessTokenInvalid,
    AuthenticationError,
    ConnectionFailed,
    DataSizeOver,
    Failed,
    IcCardAlreadyLinked,
    IcCardInvalid,
    InvalidParameter,
    NotFound,
    NotFoundUser,
    PasswordInvalid,
    RepeatedLoginFailure,
    ServerInternalError,
    Success,
    Unknown,
    UnsupportedData,
    UnsupportedSendData,
    AlreadyLogin;

    /**
     * Every result except ConnectionFailed gives an empty string, so this value cannot tell those
     * results apart.
     */
    val string: String
        get() = when(this) {
            ConnectionFailed -> "E9999999"
            else -> ""
        }

}
