/*
 * Two app variants; current() always parses and returns KFT.
 */
package jp.talnetix.mdp.util

enum class AppType {
    KFT, MDP;

    companion object {
        fun current(): AppType {
            // setup here!
            return valueOf("KFT")
        }
    }
}
