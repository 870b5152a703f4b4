/*
 * Compile-time flag for the registration method feature, fixed to true.
 */
package jp.talnetix.mdp.util

object Config {
    const val isSupportedRegistrationMethod = true
}
