/*
 * Holds one path constant for prescription detail message pages.
 */
package jp.talnetix.mdp.util

object InAppURL {
    const val PAYMENT_REQUEST: String = "/message/prescription/detail/"
}
