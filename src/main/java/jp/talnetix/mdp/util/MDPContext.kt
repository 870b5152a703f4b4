/*
 * Holds the application context in a static instance, so code without a Context can read shared
 * preferences and string resources.
 */
package jp.talnetix.mdp.util

import android.content.Context
import android.content.SharedPreferences

class MDPContext(val applicationContext: Context?) {
    companion object {
        private lateinit var instance: MDPContext

        fun onCreateApplication(applicationContext: Context?) {
            Log.d()
            instance = MDPContext(applicationContext)
        }

        val context: Context?
            @JvmName("context") get() = getContext()

        /**
         * Throws if onCreateApplication has not run yet; the helpers below fall back to null or an
         * empty string when the context itself is null.
         */
        fun getContext(): Context? {
            return instance.applicationContext
        }

        fun sharedPreferences(name: String): SharedPreferences? {
            return getContext()?.let{
                return it.getSharedPreferences(name, Context.MODE_PRIVATE)
            }
        }

        fun getString(resId: Int): String {
            return getContext()?.getString(resId) ?: ""
        }
    }
}
