/*
 * Logging entry points reached through the companion. tagAndFormat takes the stack frame two
 * levels above itself, which is the code that called a logging method, and returns that frame's
 * class name with text shaped by HEAD.
 */
package jp.talnetix.mdp.util

class Log {

    companion object {
        private const val CALLER_NO = 2
        private const val HEAD = "(%F:%L) %m: %c"

        fun d() {
        }

        fun d(message: String?) {
        }

        fun e(message: String?, throwable: Throwable) {
        }

        fun w(message: String) {
        }

        fun i(message: String) {
        }

        private fun tagAndFormat(message: String?): Array<String> {
            val throwable = Throwable()
            val stackTrace = throwable.stackTrace
            if (stackTrace.size < 2) return arrayOf("-", "-")
            val ste = stackTrace[CALLER_NO]
            var text = HEAD.replace("%F", ste.fileName)
            text = text.replace("%L", ste.lineNumber.toString())
            text = text.replace("%m", ste.methodName)
            text = text.replace("%c", message?:"")
            return arrayOf(ste.className, text)
        }
    }
}
