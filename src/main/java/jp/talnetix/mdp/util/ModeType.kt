/*
 * Lists build modes; current() always resolves to Production by name lookup.
 */
package jp.talnetix.mdp.util

enum class ModeType {
    Development,
    Development_Lead01,
    MiniIFTest,
    Production,
    Staging;

    companion object {
        fun current(): ModeType {
            return ModeType.valueOf("Production")
        }
    }
}
