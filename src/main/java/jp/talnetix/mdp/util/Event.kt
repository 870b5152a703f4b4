package jp.talnetix.mdp.util

/**
 * LiveData content that is handed out once: the first getContentIfNotHandled() gives it, later
 * calls give null.
 */
open class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        if (hasBeenHandled) {
            return null
        }
        hasBeenHandled = true
        return content
    }
}
