package jp.talnetix.mdp

import android.content.Intent
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.model.DataManager
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * The mini-app page's side of the JS bridge: it opens Home logged in, posts messages to
 * MiniAppHandler.postMessage as the page does, and reads the scripts that the app evaluates.
 * Test classes using it add `@Config(shadows = [Page.RecordingWebView::class])`.
 */
object Page {
    /** Robolectric's WebView shadow, keeping every script evaluated and every URL loaded, not only the last. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        val scripts = mutableListOf<String>()
        val loaded = mutableListOf<String>()

        @Implementation
        public override fun loadUrl(url: String) {
            loaded.add(url)
            super.loadUrl(url)
        }

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts.add(script)
            super.evaluateJavascript(script, callback)
        }
    }

    /** Opens Home as a logged-in start does (the authorized key stored). */
    fun openHome(authorizedKey: String = "authorized-key-1"): HomeActivity {
        DataManager.authorizedKey = authorizedKey
        return AppDriver.open(Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java)) as HomeActivity
    }

    /** Posts one message, e.g. post(home, "getAppId", JSONObject()), and lets the main looper run. */
    fun post(home: HomeActivity, command: String, data: Any = JSONObject()) {
        home.miniAppHandler!!.postMessage(JSONObject().put(command, data).toString())
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Every script evaluated in Home's WebView so far. */
    fun scripts(home: HomeActivity): List<String> {
        idle()
        return Shadow.extract<RecordingWebView>(home.getWebView()).scripts
    }

    /** The lines of Home's console log (HomeActivity.addConsoleLog). */
    fun console(home: HomeActivity): List<String> = home.arrayAdapter!!.let { log -> (0 until log.count).map { log.getItem(it)!! } }

    /** The JSON that a script such as window.response("...") hands to the page. */
    fun payload(script: String): JSONObject =
        JSONObject(org.json.JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]").getString(0))

    /** The page's answer to a command: the payload of the last script whose payload has that key. */
    fun awaitAnswer(home: HomeActivity, key: String, timeoutMs: Long = 10000): JSONObject =
        payload(awaitScript(home, key, timeoutMs)).let { if (it.has(key)) it else throw AssertionError("no $key in $it") }

    /**
     * Waits up to timeoutMs (work on background threads) for a script that contains text,
     * and returns it.
     */
    fun awaitScript(home: HomeActivity, text: String, timeoutMs: Long = 10000): String {
        await("no script with $text in ${scripts(home)}", timeoutMs) { scripts(home).any { it.contains(text) } }
        return scripts(home).last { it.contains(text) }
    }

    /** The patient, target, is_send_server, start and end of the updateHealthData announcement, waiting for it. */
    fun announced(home: HomeActivity) = payload(awaitScript(home, "updateHealthData"))
        .getJSONObject("updateHealthData").let { listOf(it["patient_alias"], it["target"], it["is_send_server"], it["start"], it["end"]) }

    /** Waits up to timeoutMs, the main looper running, until the condition holds (work on other threads). */
    fun await(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError(what)
            idle()
            Thread.sleep(20)
        }
    }
}
