/*
 * Opens each screen after the splash directly from a plain intent and checks what it shows and
 * where its controls lead: tutorial pager and dots, registration and login paths, a refused login,
 * the trouble dialog, Home's web view rules, About and licences, and token expiry. click and
 * loaded idle the main looper before results are read, so posted work and started intents are in
 * place when the test asserts. Tests that need the back end call AppDriver.startServer first.
 * close resets the authorized key, mini-app path and stored versions that login and Home write, so
 * each test starts from none.
 */
package jp.talnetix.mdp.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import java.io.File
import java.time.Duration
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.BuildConfig
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.activity.LoginActivity
import jp.talnetix.mdp.activity.RegistrationMethodActivity
import jp.talnetix.mdp.activity.TutorialActivity
import jp.talnetix.mdp.adapter.TutorialPagerAdapter
import jp.talnetix.mdp.activity.startup.TokenExpiredActivity
import jp.talnetix.mdp.fragment.TutorialFragment
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.view.PageControlView
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The screens after the splash: Tutorial, Registration method, Login, Home, About. */
@RunWith(AppTestRunner::class)
class StartScreensTest {
    /**
     * Used to build the intents for screen and to read, through its shadow, the activity last
     * started.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun close() {
        AppDriver.closeAll()
        DataManager.authorizedKey = null
        DataManager.miniAppPath = ""
        DataManager.miniAppVersion = ""
    }

    /**
     * Runs every task queued on the main looper at this moment.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick().also { idle() }

    private fun nextClass() = AppDriver.nextStarted()?.component?.className

    /**
     * Opens the screen from a bare intent with no extras, bypassing the splash.
     */
    private fun screen(cls: Class<*>) = AppDriver.open(Intent(app, cls))

    /**
     * Idles first so pending loads run; the default id is Home's mini-app web view, and the result
     * is null if nothing was loaded.
     */
    private fun loaded(activity: Activity, id: Int = R.id.miniView): String? {
        idle()
        return shadowOf(activity.findViewById<WebView>(id)).lastLoadedUrl
    }

    @Test
    fun tutorialPagesDotsAndButtons() {
        val tutorial = screen(TutorialActivity::class.java)
        val pager = tutorial.findViewById<ViewPager2>(R.id.pager)
        val dots = tutorial.findViewById<PageControlView>(R.id.pageControlView)
        // The count includes the edge pages that repeat the other end, so the real pages are pages
        // - 2.
        val pages = pager.adapter!!.itemCount
        // The indices of the dots whose image was created from the selected shape.
        fun selected() = (0 until pages).filter {
            shadowOf((dots.getChildAt(it) as ImageView).drawable).createdFromResId == R.drawable.shape_page_control_selected
        }
        assertEquals(pages, dots.childCount)
        // The first and last dots stand for the edge copies and stay hidden.
        assertEquals(listOf(View.GONE, View.GONE), listOf(dots.getChildAt(0).visibility, dots.getChildAt(pages - 1).visibility))
        // The pager opens on item 1, the first real page, not on the edge copy at 0.
        assertEquals(1, pager.currentItem)
        pager.setCurrentItem(2, false)
        idle()
        assertEquals(listOf(2), selected())
        // The edge pages repeat the other end: a scroll that settles on the last wraps round to page 1.
        pager.setCurrentItem(pages - 1, true)
        // Advancing the clock one second lets the smooth scroll settle, so the wrap from item
        // pages - 1 back to item 1 has happened before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(1), selected())

        click(tutorial, R.id.positive)
        assertEquals(RegistrationMethodActivity::class.java.name, nextClass())
        click(tutorial, R.id.negative)
        assertEquals(LoginActivity::class.java.name, nextClass())

        // Recreated by the system (a rotation), each page that the pager restores keeps its image.
        val again = Robolectric.buildActivity(TutorialActivity::class.java).setup().recreate().get()
        idle()
        val restored = again.supportFragmentManager.fragments.filterIsInstance<TutorialFragment>()
        assertTrue(restored.isNotEmpty())
        val images = (again.findViewById<ViewPager2>(R.id.pager).adapter as TutorialPagerAdapter).dataList
        restored.forEach {
            val image = it.requireView().findViewById<ImageView>(R.id.imageView).drawable
            // ViewPager2 tags its fragments "f" followed by the item id, so a tag of "f2" gives
            // index 2, whose image resource must match the restored drawable.
            assertEquals(images[it.tag!!.drop(1).toInt()], image?.let { d -> shadowOf(d).createdFromResId })
        }
    }

    @Test
    fun registrationMethodOpensHomeOnTheRegisterPath() {
        val server = AppDriver.startServer()
        val method = screen(RegistrationMethodActivity::class.java)
        // Both buttons are tapped on the same screen; each must open Home on the server URL plus
        // its path, such as "/register/phone/policy" for the phone button.
        for ((button, path) in listOf(R.id.buttonPhone to "/register/phone/policy", R.id.buttonEmail to "/register/mail/policy")) {
            click(method, button)
            assertEquals(server.url + path, loaded(AppDriver.open(AppDriver.nextStarted()!!)))
        }
    }

    @Test
    fun loginStoresThePinCodeAndOpensHomeOnTheLoginPath() {
        val server = AppDriver.startServer()
        for ((field, input, path) in listOf(
            Triple(R.id.editEmail, "taro@example.jp", "/login/mail/"),
            Triple(R.id.editPhone, "09012345678", "/login/phone/"))) {
            // A new login screen for each pass, so only one field is filled at a time.
            val login = screen(LoginActivity::class.java)
            login.findViewById<EditText>(field).setText(input)
            click(login, R.id.nextButton)
            val home = AppDriver.open(AppDriver.nextStarted()!!)
            // The PIN code stored is the token the server issued for that email or phone number.
            assertEquals(server.issuedTokens[input], DataManager.pinCode)
            assertEquals(server.url + path, loaded(home))
        }
    }

    @Test
    fun loginRefusedShowsTheServerMessage() {
        AppDriver.startServer()
        val login = screen(LoginActivity::class.java)
        // "12345" is refused by the server, so a dialog with its message shows and no activity is
        // started.
        login.findViewById<EditText>(R.id.editPhone).setText("12345")
        click(login, R.id.nextButton)
        await("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("メールアドレスまたは電話番号の形式が正しくありません。",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun troubleDialogChoicesOpenHomeOnTheirPaths() {
        AppDriver.startServer()
        val login = screen(LoginActivity::class.java) as LoginActivity
        for ((button, path) in listOf(
            R.id.btnForgotPhone to "/login/phone/change", R.id.btnForgotEmail to "/login/mail/change", R.id.btnAsFamily to "/family")) {
            // Each pass reopens the dialog, the fragment tagged "login", and taps one choice,
            // which starts Home and sets DataManager.miniAppPath, such as "/family" for
            // btnAsFamily.
            click(login, R.id.tvTrouble)
            login.supportFragmentManager.findFragmentByTag("login")!!.requireView().findViewById<View>(button).performClick()
            assertEquals(HomeActivity::class.java.name, nextClass())
            assertEquals(path, DataManager.miniAppPath)
        }
    }

    /**
     * A main-frame GET with a gesture in which only the URL varies, for asking the client whether
     * a link is handled inside the web view.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun homeLoadsTheMiniAppClearsTheCacheWhenToldAndSendsOutsideLinksOut() {
        val server = AppDriver.startServer()
        // Parsing and printing the server's version file gives the same text as the stored value,
        // so the two can be compared as strings.
        val held = JSONArray(File("stubs/standin/data/front-versions.json").readText()).toString()
        val home = Page.openHome()
        // Home first loads the mini-app server's root.
        assertEquals(server.url, loaded(home))
        // No versions stored yet: the server's differ, so they are stored and the cache cleared.
        await("cache clear") { shadowOf(home.getWebView()).wasClearCacheCalled() }
        assertEquals(held, DataManager.miniAppVersion)

        val web = home.getWebView()
        // Camera and microphone go to the mini-app server's pages alone.
        val chrome = shadowOf(web).webChromeClient!!
        // Offers the chrome client a camera and microphone request from the origin and records
        // "grant" with the count of resources granted, or "deny".
        fun media(origin: String) = mutableListOf<String>().also { answers ->
            chrome.onPermissionRequest(object : PermissionRequest() {
                override fun getOrigin() = Uri.parse(origin)
                override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
                override fun grant(resources: Array<String>) { answers.add("grant " + resources.size) }
                override fun deny() { answers.add("deny") }
            })
        }
        assertEquals(listOf("grant 2"), media(server.url + "/"))
        assertEquals(listOf("deny"), media("https://www.example.org/"))

        val client = shadowOf(web).webViewClient
        // false: a page of the mini-app server loads inside the web view.
        assertFalse(client.shouldOverrideUrlLoading(web, request("${server.url}/login/mail/")))
        // An outside site and a file under the server's attachment_file path are both taken from
        // the web view and opened with a view intent.
        for (url in listOf("https://www.example.org/help", "${server.url}/attachment_file/1.pdf")) {
            assertTrue(client.shouldOverrideUrlLoading(web, request(url)))
            val out = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to url, out.action to out.dataString)
        }

        // The same versions, written otherwise: stored as the server sends them, no cache clear.
        DataManager.miniAppVersion = """[ { "version": "1.0.0", "front_name": "mpp" } ]"""
        val again = screen(HomeActivity::class.java) as HomeActivity
        // The stored value is replaced with the server's text, yet, as the assertion below checks,
        // the cache is not cleared, because the versions are the same.
        await("versions") { DataManager.miniAppVersion == held }
        idle()
        assertFalse(shadowOf(again.getWebView()).wasClearCacheCalled())
    }

    @Test
    fun aboutShowsVersionsAndLicencesAndTokenExpiredGoesToLogin() {
        AppDriver.startServer()
        val home = Page.openHome()
        // About shows the stored versions, so the test waits until Home has stored them.
        await("versions") { DataManager.miniAppVersion.isNotEmpty() }
        Page.post(home, "displayAppInformation")
        val about = AppDriver.open(AppDriver.nextStarted()!!)
        val format = R.string.AboutApp_version_format
        // Two lines from the same format string, one blank line between: the app name with this
        // build's version name, then the mini-app "mpp" with "1.0.0" from the stored versions.
        assertEquals(about.getString(format, about.getString(R.string.app_name), BuildConfig.VERSION_NAME) + "\n\n" +
            about.getString(format, "mpp", "1.0.0"), about.findViewById<TextView>(R.id.txtVersionInfo).text.toString())
        assertEquals("file:///android_asset/licenses.html", loaded(about, R.id.webView))

        Page.post(home, "displayLicenseInformation")
        val licences = AppDriver.open(AppDriver.nextStarted()!!)
        // The licences screen hides the version text but loads the same page as About.
        assertEquals(View.GONE, licences.findViewById<View>(R.id.txtVersionInfo).visibility)
        assertEquals("file:///android_asset/licenses.html", loaded(licences, R.id.webView))

        val expired = screen(TokenExpiredActivity::class.java)
        click(expired, R.id.button)
        assertEquals(LoginActivity::class.java.name, nextClass())
    }
}

/**
 * Waits up to 8000 ms for the condition and fails with "no " and the name, such as "no dialog".
 */
private fun await(what: String, condition: () -> Boolean) = Page.await("no $what", 8000, condition)
