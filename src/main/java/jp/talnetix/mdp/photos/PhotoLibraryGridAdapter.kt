/*
 * Feeds lists of PhotoLibraryGridItem to a RecyclerView through ListAdapter, which diffs them with
 * GridDiffCallback. Each ViewHolder tints its number badge for the app type and hands the item,
 * its URI and the view model to the data-binding layout.
 */
package jp.talnetix.mdp.photos

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ItemPhotoLibraryGridBinding
import jp.talnetix.mdp.model.ColorSetting
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.Log

class PhotoLibraryGridAdapter(
    private val viewLifecycleOwner: LifecycleOwner,
    private val viewModel: PhotoLibraryGridViewModel,
    private val appType: TargetType
) :
    ListAdapter<PhotoLibraryGridItem, PhotoLibraryGridAdapter.ViewHolder>(GridDiffCallback) {

    // 生成
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        Log.d()
        // attachToParent is false because RecyclerView attaches the row itself.
        return ViewHolder(
            ItemPhotoLibraryGridBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            appType
        )
    }

    // バインド
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d()
        val item = getItem(position)
        holder.bind(item, viewLifecycleOwner, viewModel)
    }

    class ViewHolder(
        private val binding: ItemPhotoLibraryGridBinding,
        private val appType: TargetType
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The lifecycle owner lets data-binding expressions observe LiveData values;
         * executePendingBindings applies the bindings now so a recycled row does not briefly show
         * its previous photo.
         */
        fun bind(item: PhotoLibraryGridItem, viewLifecycleOwner: LifecycleOwner, viewModel: PhotoLibraryGridViewModel) {
            Log.d()
            // 選択番号
            val numberDrawable = ColorSetting.setPrimaryColor(appType, R.drawable.btn_round_common)
            binding.number.background = numberDrawable

            binding.apply {
                setItem(item)
                setUrl(item.mediaUri)
                setViewModel(viewModel)
                lifecycleOwner = viewLifecycleOwner
                executePendingBindings()
            }
        }
    }
}
