package jp.talnetix.mdp.photos

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore.Images.Media
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * The device's media store of images, as the photo screens read it and the camera writes it:
 * rows of _id and bucket_display_name (the album), each image's bytes read and written through
 * the content resolver's streams (Robolectric's ParcelFileDescriptor needs java.io opened to it).
 */
class DeviceImages : ContentProvider() {
    private val albums = mutableListOf<String?>()
    private val files = mutableMapOf<Uri, ByteArray>()

    override fun onCreate() = true

    /** Adds a JPEG of the size to the album, as the system does when a picture is saved there. */
    fun add(album: String, width: Int, height: Int): Uri =
        insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(Media.BUCKET_DISPLAY_NAME, album) }).also { uri ->
            context!!.contentResolver.openOutputStream(uri)!!.use { it.write(jpeg(width, height)) }
        }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        albums.add(values?.getAsString(Media.BUCKET_DISPLAY_NAME))
        val image = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, albums.size.toLong())
        shadowOf(context!!.contentResolver).apply {
            registerInputStreamSupplier(image) { ByteArrayInputStream(files[image]!!) }
            registerOutputStreamSupplier(image) {
                object : ByteArrayOutputStream() { override fun close() { files[image] = toByteArray() } }
            }
        }
        return image
    }

    /** All images, or those of one album for the selection "bucket_display_name == ?". */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(Media._ID, Media.BUCKET_DISPLAY_NAME)).apply {
            albums.forEachIndexed { i, album -> if (selection == null || album == args!![0]) addRow(arrayOf(i + 1L, album)) }
        }

    override fun getType(uri: Uri) = "image/jpeg"
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    companion object {
        fun jpeg(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
            ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it)
        }.toByteArray()
    }
}
