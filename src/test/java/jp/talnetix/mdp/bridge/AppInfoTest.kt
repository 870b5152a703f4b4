/*
 * Checks the app-information commands of the page's bridge against a version list that the test
 * writes into a temporary folder, which the local server is started with. The test waits until the
 * app has fetched and stored that list, then posts each command and reads the JSON answer found
 * under the command's own name. Last, it checks that the about command starts the about screen.
 */
package jp.talnetix.mdp.bridge

import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.activity.AboutAppActivity
import jp.talnetix.mdp.model.DataManager
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class AppInfoTest {
    @get:Rule
    val dir = TemporaryFolder()

    @After
    fun close() = AppDriver.closeAll()

    @Test
    fun appInfoAnswersNamesAndVersionsAndDisplaysAbout() {
        val versions = JSONArray("""[{"front_name":"mpp","version":"3.4.5"},{"front_name":"pcp","version":"0.9.1"}]""")
        dir.newFile("front-versions.json").writeText(versions.toString())
        AppDriver.startServer(dir.root)
        // Emptied first, so the await below passes only once the app has stored a list again after
        // home opens.
        DataManager.miniAppVersion = ""
        val home = Page.openHome()
        // Home's onResume confirms the mini-app versions with the server, which stores the server's list.
        Page.await("no versions") { DataManager.miniAppVersion.isNotEmpty() }

        Page.post(home, "getAppId")
        assertEquals("kft", Page.awaitAnswer(home, "getAppId").getJSONObject("getAppId").getString("app_id"))
        Page.post(home, "getApplicationCode")
        assertEquals("kft", Page.awaitAnswer(home, "getApplicationCode").getJSONObject("getApplicationCode").getString("code"))
        Page.post(home, "getApplicationId")
        assertEquals(home.packageName, Page.awaitAnswer(home, "getApplicationId").getJSONObject("getApplicationId").getString("id"))
        Page.post(home, "getApplicationVersion")
        val answer = Page.awaitAnswer(home, "getApplicationVersion").getJSONObject("getApplicationVersion")
        assertEquals("MDP", answer.getJSONObject("native").getString("name"))
        assertEquals("2.1.1", answer.getJSONObject("native").getString("version"))
        // Compared as serialized text, so the mini list must come back with the same entries, in
        // the same order and with the same key order as the file written above.
        assertEquals(versions.toString(), answer.getJSONArray("mini").toString())

        Page.post(home, "displayAppInformation")
        // nextStarted gives the intent the home screen launched; opening it yields the activity
        // whose type is checked.
        val about = AppDriver.open(AppDriver.nextStarted()!!)
        assertTrue(about is AboutAppActivity)
    }
}
