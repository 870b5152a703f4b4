/*
 * Loads the photos of one album for a grid and tracks the user's picks. addElement queries the
 * image store and publishes the rows through items, and select toggles a URI in a private list and
 * renumbers every published item. The selected count stands for photos picked before this screen,
 * so it lowers the room left under selectLimit and offsets each shown number.
 */
package jp.talnetix.mdp.photos

import android.provider.MediaStore
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import jp.talnetix.mdp.util.Event
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

class PhotoLibraryGridViewModel : ViewModel() {

    private val _itemRows = mutableListOf<PhotoLibraryGridItem>()
    private val _items = MutableLiveData<List<PhotoLibraryGridItem>>(emptyList())
    val items : LiveData<List<PhotoLibraryGridItem>> = _items.distinctUntilChanged()
    private val _selectList = ArrayList<String>(emptyList())
    /**
     * Returns a copy, so callers cannot change the selection held here.
     */
    val selectedList get() = ArrayList<String>(_selectList)
    var selectLimit : Int = 5
    var selected : Int = 0

    val onTransit = MutableLiveData<Event<String>>()

    fun onClickItem(item: PhotoLibraryGridItem) {
        Log.d()
        onTransit.value = Event(item.mediaUri)
    }

    fun select(mediaUri: String): Boolean{
        Log.d(mediaUri)
        if(_selectList.contains(mediaUri)){
            Log.d("remove")
            _selectList.remove(mediaUri)
        }else{
            // Photos already selected elsewhere count against the limit
            if(_selectList.size >= selectLimit - selected){
                Log.d("limit over")
                return false
            }else{
                Log.d("add")
                _selectList.add(mediaUri)
            }
        }
        // Each item gets its 1-based place in the selection plus selected; with selected 2, the
        // first pick shows 3, and an unpicked item, whose index is -1, gets 2.
        items.value?.forEach {
            val index = _selectList.indexOf(it.mediaUri)
            Log.d("index: "+index)
            it.setNumber(index + 1 + selected)
        }
        return true
    }

    fun isSelect(position: Int): Boolean {
        Log.d()
        val mUri = this.mediaUri(position)
        return if(mUri != null){
            _selectList.contains(mUri)
        } else{
            false
        }
    }

    fun mediaUri(position: Int) : String? {
        Log.d()
        // Null while items has no value; a position outside the list throws.
        return items.value?.get(position)?.mediaUri
    }

    fun addElement(selectionName: String, lifecycleOwner: LifecycleOwner) {
        Log.d()
        // Cleared first so a repeated call replaces the rows instead of adding to them.
        _itemRows.clear()

        val externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        Log.d(externalUri.toString())

        val cursor = externalUri?.let {
            MDPContext.context?.contentResolver?.query(
                it, null,
                "bucket_display_name == ?",
                arrayOf(selectionName),
                ""
            )
        }

        if (cursor != null && cursor.moveToFirst()) {
            Log.d()
            while (true) {
                // A row whose ID cannot be read is logged and skipped, and the loop goes on to the
                // next row.
                try {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                    val url = "${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/${id}"
                    Log.d("url: $url")
                    _itemRows.add(PhotoLibraryGridItem(url, lifecycleOwner, selected))
                } catch (e: Exception) {
                    Log.e(e.localizedMessage, e)
                }

                if (!cursor.moveToNext()) {
                    break
                }
            }
        }

        cursor?.close()

        // The rows are published in reverse cursor order; no cursor or no matching image gives an
        // empty list.
        _items.value = _itemRows.reversed()
    }
}
