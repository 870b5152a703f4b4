/*
 * Calendar-based Date helpers plus String parsing. Each getter loads the date into a fresh
 * default-zone Calendar and reads one field. The add helpers return a new Date shifted by
 * Calendar.add. Day bounds are built by formatting fields to text and re-parsing it with toDate,
 * so they can be null whenever parsing fails.
 */
package jp.talnetix.mdp.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Uses a new SimpleDateFormat in the default locale and zone. An invalid pattern
 * (IllegalArgumentException) or unparseable text gives null, and text left after a successful
 * match is ignored.
 */
fun String.toDate(pattern: String = "yyyy/MM/dd HH:mm:ss"): Date? {
    try {
        val sdf: SimpleDateFormat = SimpleDateFormat(pattern)
        return sdf.parse(this)
    } catch (e: IllegalArgumentException) {
        return null
    } catch (e: ParseException) {
        return null
    }
}

@Suppress("unused")
val Date.dayBegin: Date?
    get() {
        val c = Calendar.getInstance()
        c.time = this
        val year = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so January (0) becomes 01 in the formatted string that is
        // parsed back to midnight.
        val month = c.get(Calendar.MONTH) + 1
        val day = c.get(Calendar.DATE)
        return String.format("%04d/%02d/%02d", year, month, day).toDate("yyyy/MM/dd")
    }

@Suppress("unused")
val Date.dayEnd: Date?
    get() {
        val c = Calendar.getInstance()
        c.time = this
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH) + 1
        val day = c.get(Calendar.DATE)
        // The end is 23:59:00, not 23:59:59, so times within the last minute fall after dayEnd.
        return String.format("%04d/%02d/%02d 23:59:00", year, month, day).toDate("yyyy/MM/dd HH:mm:ss")
    }

@Suppress("unused")
val Date.year: Int
    get() {
        val c = Calendar.getInstance()
        c.time = this
        return c.get(Calendar.YEAR)
    }

@Suppress("unused")
val Date.month: Int
    get() {
        val c = Calendar.getInstance()
        c.time = this
        return c.get(Calendar.MONTH) + 1
    }

@Suppress("unused")
val Date.day: Int
    get() {
        val c = Calendar.getInstance()
        c.time = this
        return c.get(Calendar.DATE)
    }

@Suppress("unused")
val Date.hour: Int
    get() {
        val c = Calendar.getInstance()
        c.time = this
        return c.get(Calendar.HOUR_OF_DAY)
    }

@Suppress("unused")
val Date.minute: Int
    get() {
        val c = Calendar.getInstance()
        c.time = this
        return c.get(Calendar.MINUTE)
    }

@Suppress("unused")
val Date.second: Int
    get() {
        val c = Calendar.getInstance()
        c.time = this
        return c.get(Calendar.SECOND)
    }

@Suppress("unused")
val Date.weekday: Int
    get() {
        val c = Calendar.getInstance()
        c.time = this
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        return c.get(Calendar.DAY_OF_WEEK)
    }

fun Date.add(field: Int, amount: Int): Date {
    val c = Calendar.getInstance()
    c.time = this
    c.add(field, amount)
    return c.time
}

@Suppress("unused")
fun Date.addDays(days: Int): Date {
    return this.add(Calendar.DATE, days)
}

@Suppress("unused")
fun Date.addMonths(months: Int): Date {
    return this.add(Calendar.MONTH, months)
}

@Suppress("unused")
fun Date.addHours(hours: Int): Date {
    // Calendar.HOUR is the 12-hour field, but add still moves whole hours, so adding 13 shifts 13
    // hours.
    return this.add(Calendar.HOUR, hours)
}

@Suppress("unused")
fun Date.addMinutes(minutes: Int): Date {
    return this.add(Calendar.MINUTE, minutes)
}

@Suppress("unused")
fun Date.addSeconds(seconds: Int): Date {
    return this.add(Calendar.SECOND, seconds)
}

/**
 * Milliseconds are truncated, then the receiver is subtracted from the argument, so a later
 * argument is positive; two dates 36 hours apart give 1.5.
 */
@Suppress("unused")
fun Date.daysSince(date: Date): Double {
    val s0 = this.time / 1000L
    val s1 = date.time / 1000L
    return (s1 - s0) / (24.0 * 60 * 60)
}
