/*
 * Shared key strings, each equal to its own constant name.
 */
package jp.talnetix.mdp.util

object NotificationKeys {
    //flag
    const val KeyHasPushNotificationKey = "KeyHasPushNotificationKey"

    //common
    const val KeyAction = "KeyAction"
}
