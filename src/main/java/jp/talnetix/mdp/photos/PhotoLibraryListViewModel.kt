/*
 * Groups the device's external images by bucket display name and publishes one row per bucket,
 * with its image count and a content URI for one image in that bucket. addElement rebuilds
 * everything on each call: it clears the shared rows and maps, walks the MediaStore cursor
 * counting images per bucket and keeping the first ID seen, then turns the maps into items and
 * posts a copy to LiveData. onClickItem sends the tapped row's title as a one-shot Event through
 * onTransit.
 */
package jp.talnetix.mdp.photos

import android.net.Uri
import android.provider.MediaStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import jp.talnetix.mdp.util.Event
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

/** 端末内の画像リスト表示ViewModel */
class PhotoLibraryListViewModel : ViewModel() {

    private val itemRows: MutableList<PhotoLibraryListItem> = ArrayList()
    private val _items = MutableLiveData<List<PhotoLibraryListItem>>(emptyList())
    /**
     * Image count per bucket name; rows are built in this HashMap's iteration order, which is not
     * sorted.
     */
    private var bucketMap = HashMap<String, Int>()
    /**
     * URI string of the first image met in each bucket during the scan, used as that row's
     * mediaUri.
     */
    private var topUrlMap = HashMap<String, String>()

    /**
     * Equal lists from a rebuild are not re-emitted, since data class items compare by value.
     */
    val items: LiveData<List<PhotoLibraryListItem>> = _items.distinctUntilChanged()
    val onTransit = MutableLiveData<Event<String>>()

    fun onClickItem(item: PhotoLibraryListItem) {
        Log.d()
        onTransit.value = Event(item.title)
    }

    fun addElement() {
        Log.d()
        itemRows.clear()
        bucketMap.clear()
        topUrlMap.clear()
        val uri: Uri? = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cursor = if (uri != null) MDPContext.context?.contentResolver?.query(uri, null, null, null, "") else null
        if (cursor != null && cursor.moveToFirst()) {
            val bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            do {
                if (bucketColumn > -1) {
                    try {
                        // Images with no bucket name are counted under the bucket "0".
                        val bucket = cursor.getString(bucketColumn) ?: "0"
                        val count = bucketMap[bucket]
                        var urlString = topUrlMap[bucket]
                        Log.d("bucket: $bucket, count: $count, urlString: $urlString")
                        // Only the first row of a bucket sets its URL; IDs 5 then 9 in bucket
                        // "Camera" give ".../5" with count 2.
                        if (urlString == null) {
                            val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID)
                            val id = cursor.getLong(idColumn)
                            urlString = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id.toString()
                            topUrlMap[bucket] = urlString
                        }
                        bucketMap[bucket] = (count ?: 0) + 1
                    } catch (e: Exception) {
                        // A failing row is logged and skipped, so it is neither counted nor used
                        // as a URL, and the scan goes on.
                        Log.e(e.localizedMessage, e)
                    }
                }
            } while (cursor.moveToNext())
        }
        cursor?.close()
        Log.d("bucketMap: ${bucketMap.size}, topUrlMap: ${topUrlMap.size}")
        for (bucket in bucketMap.keys) {
            val title = bucket
            val count = bucketMap[bucket] ?: 0
            val mediaUri = topUrlMap[bucket] ?: ""
            val listItem = PhotoLibraryListItem(title, count.toString(), mediaUri)
            Log.d("title: $title, count: $count, uri: $mediaUri")
            itemRows.add(listItem)
        }
        // A copy is posted so the next call's itemRows.clear() does not change the list already
        // published.
        _items.value = ArrayList(itemRows)
    }
}
