/*
 * Observer of Event wrappers that calls the handler only when getContentIfNotHandled returns
 * non-null.
 */
package jp.talnetix.mdp.util

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>) {
        event?.getContentIfNotHandled()?.let { value ->
            onEventUnhandledContent(value)
        }
    }
}
