/*
 * Lists measurement sources with stored integer codes; MeasurementMethod(code) returns null for an
 * unknown code.
 */
package jp.talnetix.mdp.model.data

enum class MeasurementMethod(val rawValue: Int) {
    Manual(0),
    DeviceLinkage(1),
    Healthkit(2),
    Fitbit(3),
    Nokia(4),
    Googlefit(5);

    companion object {
        operator fun invoke(rawValue: Int): MeasurementMethod? {
            return values().firstOrNull { it.rawValue == rawValue }
        }
    }

}
