/*
 * Notification action types; raw is the string put into intent extras.
 */
package jp.talnetix.mdp.util

enum class NotificationAction(val raw: String) {
    NONE("none"),
    URL_OPEN("url_open"),
    PUSH_CALL("push_call"),
    END_CALL("end_call")
}
