/*
 * Lets DiffUtil match grid items by media URI and detect changed contents by data-class equality.
 */
package jp.talnetix.mdp.photos

import androidx.recyclerview.widget.DiffUtil
import jp.talnetix.mdp.util.Log

internal object GridDiffCallback : DiffUtil.ItemCallback<PhotoLibraryGridItem>() {
    override fun areItemsTheSame(oldItem: PhotoLibraryGridItem, newItem: PhotoLibraryGridItem): Boolean {
        Log.d()
        return oldItem.mediaUri == newItem.mediaUri
    }

    override fun areContentsTheSame(
        oldItem: PhotoLibraryGridItem,
        newItem: PhotoLibraryGridItem
    ): Boolean {
        Log.d()
        // Data-class equality covers only mediaUri, lifecycleOwner and selected; the number and
        // isVisibleNumber LiveData fields are not compared.
        return oldItem == newItem
    }
}
