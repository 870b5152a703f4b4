/*
 * Keeps an in-memory map from file names to image Uris, and turns an image Uri into a Base64 JPEG
 * string. The map lives in this singleton and is shared by all callers until resetImageUriMap
 * empties it. encodeToBase64 reads the image three times: once for its EXIF orientation, once for
 * its size only, and once to decode a subsampled bitmap, rotate it and compress it.
 */
package jp.talnetix.mdp.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Base64
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import jp.talnetix.mdp.extension.toMd5Hex
import jp.talnetix.mdp.util.Log
import kotlin.math.max

object ImageManager {
    /**
     * Adding a Uri under a file name that is already present replaces the earlier Uri.
     */
    private val imageUriMap : MutableMap<String,Uri> = mutableMapOf()

    fun resetImageUriMap() {
        Log.d()
        imageUriMap.clear()
    }

    fun createImageIndex(imageUri: Uri): String {
        Log.d(imageUri.toString())
        // The index depends only on the Uri's string form, so equal Uri strings give the same
        // index.
        return imageUri.toString().toMd5Hex()
    }

    fun addImageUri(fileName: String, imageUri: Uri) {
        Log.d("$fileName, $imageUri")
        imageUriMap[fileName] = imageUri
    }

    fun getImageUrl(fileName: String): Uri? {
        Log.d()
        return imageUriMap[fileName]
    }

    fun encodeToBase64(imageUri: Uri, context: Context, quality: ImageQuality): String {
        Log.d(imageUri.toString())
        val contentResolver = context.contentResolver
        // Each pass reopens the Uri because reading consumes the stream, and use closes each
        // stream even when an exception is thrown.
        return contentResolver.openInputStream(imageUri).use { inputStream ->
            Log.d("openInputStream")

            var rotate = 0f
            ExifInterface(BufferedInputStream(inputStream)).let { exifInterface ->
                val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                Log.d("orientation: " + orientation)
                // Only the three rotation tags set an angle, and flipped, transposed or missing
                // orientations leave it at 0.
                when (orientation) {
                     ExifInterface.ORIENTATION_ROTATE_90 -> {
                         rotate = 90f
                     }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        rotate = 180f
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        rotate = 270f
                    }
                }
                Log.d("rotate: " + rotate)
            }
            val matrix = Matrix()
            matrix.postRotate(rotate)

            val options = BitmapFactory.Options()
            contentResolver.openInputStream(imageUri).use { inputStream ->
                Log.d("openInputStream")
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, null, options)
            }

            contentResolver.openInputStream(imageUri).use { inputStream ->
                Log.d( "openInputStream resize & output")
                // 縮小比率を計算する
                val scaleWidth = options.outWidth / quality.raw.toDouble()
                val scaleHeight = options.outHeight / quality.raw.toDouble()
                // Example: a 4032x3024 photo at PREVIEW gives 4.032 and 3.024, so scale is 4.032,
                // inSampleSize is 4, and the decode is about 1008x756. Images within the limit
                // keep scale 1. BitmapFactory rounds sample sizes down to a power of two, so 3
                // acts as 2.
                val scale = max(max(scaleWidth, scaleHeight), 1.0)

                // 計算結果を設定する
                options.inJustDecodeBounds = false
                options.inSampleSize = scale.toInt()

                val outputStream = ByteArrayOutputStream()

                // decodeStream returns null for data it cannot decode, and !! then throws instead
                // of returning an empty string.
                BitmapFactory.decodeStream(inputStream, null, options)!!.also {
                    // After decoding, outWidth and outHeight hold the subsampled size, so the
                    // whole decoded bitmap is rotated.
                    val height = options.outHeight
                    val width = options.outWidth
                    val type = options.outMimeType
                    val image = Bitmap.createBitmap(it, 0, 0, width, height, matrix, true)
                    Log.d("height: $height, width: $width, type: $type")
                    Log.d("image: " + it)
                    image?.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)

                }

                Base64.encodeToString(
                    outputStream.toByteArray(),
                    Base64.NO_WRAP
                )
            }
        }
    }
}
