/*
 * Names the fields of a walk step record and maps raw strings back to them.
 */
package jp.talnetix.mdp.minihandler

enum class WalkStepsRecordKey(val rawValue: String) {
    Date("date"),
    Method("method"),
    Value("value");

    companion object {
        /**
         * Yields null for unknown strings; "value" gives Value.
         */
        operator fun invoke(rawValue: String) = values().firstOrNull { it.rawValue == rawValue }
    }
}
