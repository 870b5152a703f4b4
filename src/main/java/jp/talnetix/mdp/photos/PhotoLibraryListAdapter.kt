/*
 * Shows PhotoLibraryListItem rows in a RecyclerView, inflating one ItemPhotoLibraryListBinding per
 * holder and diffing new lists with ListDiffCallback. Binding hands the layout the item, its
 * mediaUri, the shared view model and the fragment's view lifecycle owner.
 */
package jp.talnetix.mdp.photos

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.talnetix.mdp.databinding.ItemPhotoLibraryListBinding
import jp.talnetix.mdp.util.Log

class PhotoLibraryListAdapter(
    private val viewLifecycleOwner: LifecycleOwner,
    private val viewModel: PhotoLibraryListViewModel
) : ListAdapter<PhotoLibraryListItem, PhotoLibraryListAdapter.ViewHolder>(ListDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.d()
        // The row is not attached to parent here, because the RecyclerView attaches it itself.
        val binding = ItemPhotoLibraryListBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d()
        getItem(position).let { item ->
            holder.bind(item, viewLifecycleOwner, viewModel)
        }
    }

    class ViewHolder(private val binding: ItemPhotoLibraryListBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: PhotoLibraryListItem,
            viewLifecycleOwner: LifecycleOwner,
            viewModel: PhotoLibraryListViewModel
        ) {
            Log.d()
            binding.apply {
                this.item = item
                url = item.mediaUri
                this.viewModel = viewModel
                // Lets LiveData used in the layout update this row while the view lifecycle is
                // active.
                lifecycleOwner = viewLifecycleOwner

                // Applies the bindings at once, so a recycled row does not keep showing the
                // previous item.
                executePendingBindings()
            }
        }
    }
}
