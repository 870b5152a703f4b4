/*
 * Drives the photo library and camera screens that Home opens for page commands, on a device whose
 * media store is DeviceImages and whose ImageCapture is the HeldCapture shadow, then checks what
 * reached the page. start posts a command and opens the screen Home started for a result; the test
 * acts on that screen, returnResult hands its result back to the caller, and assertSent reads the
 * window.multi or window.multiForPCP payloads in order. Camera shots need press before save: press
 * returns the callback HeldCapture kept, and save writes a new media row and hands that URI to it.
 * The upload tests take the indexes the page got from picturesSent, post them back, and compare
 * the server's stored bytes by image size.
 */
package jp.talnetix.mdp.photos

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.ImageCapture
import androidx.recyclerview.widget.RecyclerView
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.CameraActivity
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.model.ImageManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.ByteArrayInputStream
import java.time.Duration
import java.util.Base64
import java.util.concurrent.Executor
import javax.imageio.ImageIO

/**
 * HeldCapture takes the place of ImageCapture; androidx.camera.core is listed in
 * instrumentedPackages because Robolectric applies shadows only to classes it instruments.
 */
@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class, PhotosTest.HeldCapture::class], instrumentedPackages = ["androidx.camera.core"])
class PhotosTest {
    /**
     * Started for each test; the upload tests look up the uploaded bytes in its userImages by file
     * name.
     */
    private lateinit var server: StandInServer
    /**
     * The media store provider; tests add album rows to it before opening a screen, and camera
     * saves insert rows through it.
     */
    private lateinit var images: DeviceImages
    private lateinit var home: HomeActivity

    @Before
    fun device() {
        server = AppDriver.startServer()
        // Both permissions are granted before Home opens, so the library and camera screens find
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        // Registered under MediaStore.AUTHORITY, so the app's media queries and stream opens on
        // image URIs reach DeviceImages.
        images = Robolectric.setupContentProvider(DeviceImages::class.java, MediaStore.AUTHORITY)
        home = Page.openHome()
    }

    @After
    fun close() = AppDriver.closeAll()

    /**
     * limit caps the total picks and selected counts the ones already made on the page, so the
     * screen has limit - selected places left; with (5, 1) the first new pick is numbered 2.
     */
    private fun request(limit: Int, selected: Int) =
        JSONObject().put("limit", limit).put("selected", selected).put("type", "photo").put("session_key", "s1")

    /** Posts the command and opens the screen that Home starts for its result. */
    private fun start(command: String, data: JSONObject): Pair<Intent, Activity> {
        Page.post(home, command, data)
        // Consumes the start that Home recorded; the intent is kept because receiveResult looks up
        // the request by it.
        val intent = shadowOf(home).nextStartedActivityForResult.intent
        return intent to AppDriver.open(intent)
    }

    /** Hands the finished screen's result back to its caller, as the system does. */
    private fun returnResult(to: Activity, intent: Intent, screen: Activity) {
        assertTrue(screen.isFinishing)
        // Passes the code and data the screen set before finishing, then idles so the caller
        // handles them.
        shadowOf(to).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        Page.idle()
    }

    /**
     * Reads the message view of the latest AlertDialog; it throws when no dialog has shown or the
     * dialog has no message view.
     */
    private fun message() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Taps the album's row in the list; the album's grid. */
    private fun openAlbum(library: Activity, title: String): RecyclerView {
        // Only rows the list has laid out are searched, and first throws if no row carries the
        // title.
        val list = library.findViewById<RecyclerView>(R.id.list)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title).text == title }.performClick()
        Page.idle()
        // Tapping an album shows its grid in the same activity, so the grid is looked up there
        // after idling.
        return library.findViewById(R.id.grid)
    }

    private fun tap(grid: RecyclerView, cell: Int) {
        (grid.getChildAt(cell) as ViewGroup).getChildAt(0).performClick()
        Page.idle()
    }

    /** The numbers the cells show (null where none shows). */
    private fun numbers(grid: RecyclerView) = (0 until grid.childCount).map {
        // One entry per laid-out cell in display order, so the indexes match the cells that tap
        // and longPress use.
        grid.getChildAt(it).findViewById<TextView>(R.id.number).let { n -> if (n.visibility == View.VISIBLE) n.text.toString() else null }
    }

    /**
     * Presses the cell until the long press fires; the preview that the library starts. The
     * preview's window then takes the touch, so the grid gets the gesture cancelled.
     */
    private fun longPress(library: Activity, grid: RecyclerView, cell: Int): Pair<Intent, Activity> {
        val view = grid.getChildAt(cell)
        // Child bounds are in grid coordinates, so the cell's centre is also where the grid's own
        // touch events must land.
        val (x, y) = view.left + view.width / 2f to view.top + view.height / 2f
        val down = SystemClock.uptimeMillis()
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Idling the looper 100 ms past the long-press timeout lets the pending long-press check
        // run while the finger is still down.
        shadowOf(library.mainLooper).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0))
        // The preview is started for a result, so its intent is taken here and later passed to
        // returnResult with the library as the caller.
        val intent = shadowOf(library).nextStartedActivityForResult.intent
        return intent to AppDriver.open(intent)
    }

    /** The camera, which this host lacks: each press is held until the test hands its picture, as CameraX does once it is saved. */
    @Implements(ImageCapture::class)
    class HeldCapture {
        /**
         * Callbacks in press order for this ImageCapture; takePicture only stores them, so nothing
         * is saved until save is called.
         */
        val pressed = mutableListOf<ImageCapture.OnImageSavedCallback>()

        @Implementation
        fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
            pressed.add(callback)
        }
    }

    /** Presses the shutter; the callback that is to get the picture (the last one held). */
    private fun press(camera: Activity): ImageCapture.OnImageSavedCallback {
        // CameraActivity keeps its capture use case in a private field; the test waits until it is
        // set, or fails with the given message, before pressing.
        val field = CameraActivity::class.java.getDeclaredField("imageCapture").apply { isAccessible = true }
        Page.await("no image capture", 8000) { field.get(camera) != null }
        camera.findViewById<View>(R.id.cameraShotButton).performClick()
        // Shadow.extract finds the HeldCapture of this activity's ImageCapture; when a press is
        // refused before takePicture, last() is still an earlier callback, or throws if none was
        // held.
        return Shadow.extract<HeldCapture>(field.get(camera)).pressed.last()
    }

    /** Hands the callback the picture as CameraX saves it: a new media store row written with the JPEG. */
    private fun save(camera: Activity, callback: ImageCapture.OnImageSavedCallback, width: Int, height: Int): Uri {
        // Empty values give DeviceImages a row with no album; its id is the new row count, so the
        // URI differs from every earlier one.
        val uri = camera.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())!!
        camera.contentResolver.openOutputStream(uri)!!.use { it.write(DeviceImages.jpeg(width, height)) }
        // The URI reaches the callback as the saved result, and it is the URI the page's index is
        // later expected to map back to.
        callback.onImageSaved(ImageCapture.OutputFileResults(uri))
        Page.idle()
        return uri
    }

    /**
     * press must come first, since save needs the callback that press returns.
     */
    private fun shoot(camera: Activity, width: Int, height: Int) = save(camera, press(camera), width, height)

    /** The payloads that the scripts window.<function>(...) handed to the page, in order. */
    private fun sent(function: String, command: String) =
        Page.scripts(home).filter { it.startsWith("window.$function(") }.map { Page.payload(it).getJSONObject(command) }

    /** The size of a JPEG given as base64 or as a data URL. */
    private fun size(base64: String) = ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(base64.substringAfter(",")))).let { "${it.width}x${it.height}" }

    /** Each image sent (its URI kept under its index for uploads, and its size), then the result. */
    private fun assertSent(function: String, command: String, vararg expected: Pair<Uri, String>) {
        // One payload per image then a closing result payload, so n expected images mean n + 1
        // payloads.
        val sent = sent(function, command)
        assertEquals(expected.size + 1, sent.size)
        expected.forEachIndexed { i, (uri, size) ->
            assertEquals(uri, ImageManager.getImageUrl(sent[i].getString("index")))
            // Each image payload carries type jpeg and the session key from request.
            assertEquals("jpeg" to "s1", sent[i].getString("type") to sent[i].getString("session_key"))
            assertTrue(sent[i].getString("image").startsWith("data:image/jpeg;base64,"))
            // The decoded JPEG's size ties the payload to the image that DeviceImages or save
            // wrote.
            assertEquals(size, size(sent[i].getString("image")))
        }
        // The last payload reports result 1 with the same session key.
        assertEquals("1 s1", sent.last().let { "${it.getInt("result")} ${it.getString("session_key")}" })
    }

    @Test
    fun photoLibraryListsAlbumsNumbersThePicksAndSendsEachImageThenTheResult() {
        // Rows get ids 1, 2 and 3 in insert order; the middle one is not kept, and Screenshots
        // becomes id 4.
        val (a, _, c) = listOf(40 to 30, 20 to 20, 30 to 40).map { images.add("Camera", it.first, it.second) }
        images.add("Screenshots", 10, 10)
        val (intent, library) = start("getImagesFromPhotoLibrary", request(5, 1))
        // The album list shows each album's name and its image count.
        assertEquals(setOf("Camera", "3", "Screenshots", "1"), AppDriver.visibleTexts(library).toSet())
        val grid = openAlbum(library, "Camera")
        // Opening an album shows a dialog titled with the long-press hint.
        assertEquals(library.getString(R.string.PhotoLibraryGrid_message_long_press), (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        // The newest first; one picked before, so the picks here are numbered from 2.
        tap(grid, 0)
        tap(grid, 2)
        // Cell 0 is c (id 3) and cell 2 is a (id 1); with selected 1 they get 2 and 3, and the
        // untapped middle cell shows none.
        assertEquals(listOf("2", null, "3"), numbers(grid))
        library.findViewById<View>(R.id.selectButton).performClick()
        returnResult(home, intent, library)
        // Images go to the page in pick order, c before a, each with its size.
        assertSent("multi", "getImagesFromPhotoLibrary", c to "30x40", a to "40x30")
    }

    @Test
    fun photoLibraryRefusesPicksPastTheLimitWithAMessage() {
        repeat(3) { images.add("Camera", 8, 8) }
        // Limit 3 with one picked already leaves two places.
        val (_, library) = start("getImagesFromPhotoLibrary", request(3, 1))
        openAlbum(library, "Camera")
        // Recreated by the system (a rotation) with the album open, the grid keeps its limit.
        val grid = AppDriver.controller(library).recreate().get().findViewById<RecyclerView>(R.id.grid)
        // Idled after recreate so the new grid is laid out before the taps.
        Page.idle()
        tap(grid, 0)
        tap(grid, 1)
        tap(grid, 2)
        // The third tap is refused, and the message names the limit, 3, not the places left.
        assertEquals(library.getString(R.string.PhotoLibraryGrid_message_count_over_common, "3"), message())
        assertEquals(listOf("2", "3", null), numbers(grid))
        // A tap on a picked image takes it back, which frees a place.
        tap(grid, 0)
        tap(grid, 2)
        // Taking cell 0 back moves cell 1 from 3 to 2, so cell 2 can take 3.
        assertEquals(listOf(null, "2", "3"), numbers(grid))
    }

    @Test
    fun photoLibraryForPcpPicksThroughThePreviewAndSendsToMultiForPcp() {
        // b is added last, so it is the newest and shows in cell 0.
        images.add("Camera", 16, 12)
        val b = images.add("Camera", 12, 16)
        // Limit 1 and none picked leaves one place.
        val (intent, library) = start("getImagesFromPhotoLibraryForPCP", request(1, 0))
        val grid = openAlbum(library, "Camera")
        var (viewIntent, view) = longPress(library, grid, 0)
        // The preview gets the cell's image URI as a string extra.
        assertEquals(b.toString(), viewIntent.getStringExtra(PhotoViewActivity.Keys.IMAGE_URI.raw))
        assertEquals(library.getString(R.string.Photo_button_select), view.findViewById<TextView>(R.id.selectButton).text)
        view.findViewById<View>(R.id.selectButton).performClick()
        // The library is the preview's caller, so the result goes back to it rather than to Home.
        returnResult(library, viewIntent, view)
        // Choosing select in the preview picks cell 0 and numbers it 1.
        assertEquals(listOf("1", null), numbers(grid))
        longPress(library, grid, 0).let { viewIntent = it.first; view = it.second }
        // On an image already picked, the preview offers deselect.
        assertEquals(library.getString(R.string.Photo_button_deselect), view.findViewById<TextView>(R.id.selectButton).text)
        view.findViewById<View>(R.id.closeButton).performClick()
        returnResult(library, viewIntent, view)
        // Closing the preview leaves the pick as it was.
        assertEquals(listOf("1", null), numbers(grid))
        library.findViewById<View>(R.id.selectButton).performClick()
        returnResult(home, intent, library)
        // Only b is sent, and to multiForPCP rather than multi.
        assertSent("multiForPCP", "getImagesFromPhotoLibraryForPCP", b to "12x16")
    }

    @Test
    fun cameraSendsEachPictureThenTheResult() {
        val (intent, camera) = start("getImagesFromCamera", request(2, 0))
        // 64x48 first and 48x64 second, so each payload's size shows which shot it is.
        val first = shoot(camera, 64, 48)
        // The user leaves the app and comes back: the shutter still sounds and shoots.
        AppDriver.controller(camera).pause().stop().restart().resume()
        val second = shoot(camera, 48, 64)
        // Closing the camera finishes it with its result; there is no separate select step.
        camera.findViewById<View>(R.id.cameraCloseButton).performClick()
        returnResult(home, intent, camera)
        assertSent("multi", "getImagesFromCamera", first to "64x48", second to "48x64")
    }

    @Test
    fun cameraForPcpStopsAtTheLimitAndSendsToMultiForPcp() {
        // Limit 2 with one already picked leaves one place for this camera.
        val (intent, camera) = start("getImagesFromCameraForPCP", request(2, 1))
        // A second press while the first picture is still being saved is past the limit too.
        val pressed = press(camera)
        press(camera)
        Page.idle()
        // The second press is refused before any picture is saved; the message names the limit, 2.
        assertEquals(camera.getString(R.string.Camera_message_count_over_common, "2"), message())
        ShadowDialog.getLatestDialog().dismiss()
        // The first held callback is the one saved; the second press's return value is not used.
        val picture = save(camera, pressed, 32, 24)
        camera.findViewById<View>(R.id.cameraShotButton).performClick()
        Page.idle()
        // With the one place filled, a later press is refused with the same message.
        assertEquals(camera.getString(R.string.Camera_message_count_over_common, "2"), message())
        camera.findViewById<View>(R.id.cameraCloseButton).performClick()
        returnResult(home, intent, camera)
        // Only the saved picture is sent.
        assertSent("multiForPCP", "getImagesFromCameraForPCP", picture to "32x24")
    }

    /** Takes pictures with the camera for the command; the indexes the page got. */
    private fun picturesSent(command: String, function: String, vararg sizes: Pair<Int, Int>): List<String> {
        // Limit equal to the number of shots with none picked, so every shot is taken.
        val (intent, camera) = start(command, request(sizes.size, 0))
        sizes.forEach { shoot(camera, it.first, it.second) }
        camera.findViewById<View>(R.id.cameraCloseButton).performClick()
        returnResult(home, intent, camera)
        // The last payload is the result, so it is dropped to leave only the image indexes.
        return sent(function, command).dropLast(1).map { it.getString("index") }
    }

    /**
     * Upload request naming the function karte and the indexes to upload, in order.
     */
    private fun upload(command: String, indexes: List<String>) = Page.post(home, command, JSONObject()
        .put("authorized_key", "authorized-key-1").put("session_key", "s1").put("function", "karte").put("indexes", JSONArray(indexes)))

    @Test
    fun uploadPhotosSendsEachIndexedImageAndAnswersTheNamesAndSuccesses() {
        val (first, second) = picturesSent("getImagesFromCamera", "multi", 64 to 48, 20 to 30)
        // An unknown index sits between the two real ones.
        upload("uploadPhotos", listOf(first, "no-such-index", second))
        val answer = Page.awaitAnswer(home, "uploadPhotos").getJSONObject("uploadPhotos")
        // Two successes: one per image found, none for the unknown index.
        assertEquals("[1,1]", answer.getJSONArray("is_success").toString())
        val names = answer.getJSONArray("file_names").let { n -> (0 until n.length()).map { n.getString(it) } }
        // Stored bytes are base64-encoded so size() can read them; names come back in index order.
        assertEquals(listOf("64x48", "20x30"), names.map { size(Base64.getEncoder().encodeToString(server.userImages[it])) })
        // Each name starts with the function, karte, as its prefix.
        assertTrue(names.all { it.startsWith("karte/") })
        assertEquals("karte", answer.getString("function"))
    }

    @Test
    fun uploadPhotosForPcpAnswersEachIndexWithItsFile() {
        val (index) = picturesSent("getImagesFromCameraForPCP", "multiForPCP", 24 to 24)
        upload("uploadPhotosForPCP", listOf(index, "no-such-index"))
        // The PCP upload answers under responseForPCP, not under the command name.
        val answer = Page.awaitAnswer(home, "responseForPCP").getJSONObject("responseForPCP")
        assertEquals("karte s1", answer.getString("function") + " " + answer.getString("session_key"))
        val files = answer.getJSONArray("files")
        val name = files.getJSONObject(0).getString("file_name")
        assertEquals("24x24", size(Base64.getEncoder().encodeToString(server.userImages[name])))
        // Each requested index gets an entry: the real one with success 1, the unknown one with 0.
        assertEquals(listOf("$index 1", "no-such-index 0"), (0 until 2).map { files.getJSONObject(it).let { f -> "${f.getString("index")} ${f.getInt("success")}" } })
        // The failed entry carries no file name.
        assertEquals("", files.getJSONObject(1).getString("file_name"))
    }
}
