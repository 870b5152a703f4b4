/*
 * Parses and formats with the pattern in a DateFormat's value. Parsing returns null on a bad
 * pattern or unparseable text, while formatting lets exceptions propagate.
 */
package jp.talnetix.mdp.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

fun String.toDate(format: DateFormat): Date? {
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat(format.value)
        return sdf.parse(this)
    } catch (e: IllegalArgumentException) {
        return null
    } catch (e: ParseException) {
        return null
    }
}

fun Date.toString(format: DateFormat): String {
    val sdf: SimpleDateFormat = SimpleDateFormat(format.value)
    return sdf.format(this)
}
