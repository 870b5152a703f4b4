/*
 * Lets DiffUtil treat list items with equal titles as the same entry, then compare their contents
 * with equals to decide whether a row needs rebinding.
 */
package jp.talnetix.mdp.photos

import androidx.recyclerview.widget.DiffUtil
import jp.talnetix.mdp.util.Log

internal object ListDiffCallback : DiffUtil.ItemCallback<PhotoLibraryListItem>() {
    override fun areItemsTheSame(oldItem: PhotoLibraryListItem, newItem: PhotoLibraryListItem): Boolean {
        Log.d()
        return oldItem.title == newItem.title
    }

    override fun areContentsTheSame(
        oldItem: PhotoLibraryListItem,
        newItem: PhotoLibraryListItem
    ): Boolean {
        Log.d()
        return oldItem == newItem
    }
}
