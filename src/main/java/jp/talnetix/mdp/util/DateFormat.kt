package jp.talnetix.mdp.util

/**
 * Date patterns of the app's data: the server and mini-app times, the medicine book's dates.
 */
enum class DateFormat(val value: String) {
    FULL_HYPHEN("yyyy-MM-dd HH:mm:ss"),
    DB_DATE("yyyy/MM/dd"),
    DB_DATE_HYPHEN("yyyy-MM-dd"),
    DATE_DO_WJP("yyyy年MM月dd日(E)")
}
