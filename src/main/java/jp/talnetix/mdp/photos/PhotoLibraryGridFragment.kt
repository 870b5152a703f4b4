/*
 * Shows one media bucket as a three-column photo grid and handles picking photos up to a limit,
 * with the choices kept in PhotoLibraryGridViewModel. The bucket name, limit, starting count and
 * app type travel in the fragment arguments and are copied into the view model when the view is
 * created. Loaded items then flow from the view model's items LiveData into the adapter. Picks
 * come either from the view model's onTransit events or from a long press that opens
 * PhotoViewActivity, and both end in select(), which passes the updated list to the host activity
 * or shows a limit dialog. The host must be a PhotoLibraryActivity, since several steps cast to
 * it.
 */
package jp.talnetix.mdp.photos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.FragmentPhotoLibraryGridBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.EventObserver
import jp.talnetix.mdp.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhotoLibraryGridFragment() : Fragment() {
    /**
     * These getters read the arguments on every access, so requireArguments throws if they were
     * never set; the bucket name is stored under the "mediaUri" key.
     */
    private val bucketName: String get() = requireArguments().getString("mediaUri")!!
    /**
     * getInt gives 0 when the key is absent, which applies to this and the next getter.
     */
    private val selectLimit: Int get() = requireArguments().getInt("selectLimit")
    private val selected: Int get() = requireArguments().getInt("selected")
    /**
     * If the key is missing, getSerializable returns null and the cast to the non-null TargetType
     * throws.
     */
    private val appType: TargetType get() = requireArguments().getSerializable("appType") as TargetType

    /** The values are kept in the arguments, so a fragment that the system recreates keeps them. */
    constructor(bucketName: String, selectLimit: Int, selected: Int, appType: TargetType) : this() {
        arguments = bundleOf("mediaUri" to bucketName, "selectLimit" to selectLimit, "selected" to selected, "appType" to appType)
    }

    /**
     * Scoped to this fragment, so the view model and its selection outlive a configuration change
     * that recreates the view.
     */
    private val viewModel by viewModels<PhotoLibraryGridViewModel>()

    /**
     * Assigned in onCreateView and used by the items observer in onViewCreated, so it is always
     * set before submitList is called.
     */
    private lateinit var gridAdapter: PhotoLibraryGridAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentPhotoLibraryGridBinding.inflate(inflater, container, false)

        binding.viewModel = viewModel
        // The view model receives these values each time the view is created, so its limit always
        // matches the arguments.
        binding.viewModel?.selectLimit = selectLimit
        binding.viewModel?.selected = selected
        // Needed so LiveData used in the layout's binding expressions updates the views.
        binding.lifecycleOwner = viewLifecycleOwner

        val grid = binding.grid
        grid.apply {
            layoutManager = GridLayoutManager(context, 3, RecyclerView.VERTICAL, false)
            // onRecyclerClickListener is declared further down but is set when the fragment is
            // constructed, so it is already non-null here.
            addOnItemTouchListener(
                RecyclerItemClickListener(context, grid, onRecyclerClickListener)
            )
            gridAdapter = PhotoLibraryGridAdapter(viewLifecycleOwner, viewModel, appType)
            adapter = gridAdapter
        }

        // Each event's string is passed to select() as an image URI, so it goes through the same
        // limit check as a pick from the photo view.
        binding.viewModel?.onTransit?.observe(
            viewLifecycleOwner,
            EventObserver {
                Log.d(it)
                select(it)
            }
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d(bucketName)
        // The fragment itself is passed along with the bucket name, so the view model can load the
        // grid's items.
        viewModel.addElement(bucketName, this@PhotoLibraryGridFragment)

        Log.d()
        // submitList replaces the whole list the adapter shows each time the view model posts new
        // items.
        viewModel.items.observe(viewLifecycleOwner) { items ->
            gridAdapter.submitList(items)
        }

        (activity as PhotoLibraryActivity).visibilitySelectButton = true

        showDialogIfNeed()
    }

    private fun showDialogIfNeed() {
        Log.d()

        // Once the user ticks the box, this stored flag suppresses the hint dialog on every later
        // grid.
        if (DataManager.photoLibraryLongPress) {
            Log.d("photoLibraryLongPress is true")
            return
        }

        val items = arrayOf(resources.getString(R.string.Dialog_button_check))
        val checkedItems = booleanArrayOf(false)

        val activity = activity
        // No dialog is shown if the fragment is not attached to an activity.
        if (activity != null) {
            AlertDialog.Builder(activity)
                .setTitle(resources.getString(R.string.PhotoLibraryGrid_message_long_press))
                .setMultiChoiceItems(items, checkedItems) { _, _, isChecked ->
                    Log.d()
                    // The flag follows each toggle, so unticking before OK sets it back to false.
                    DataManager.photoLibraryLongPress = isChecked
                }
                .setPositiveButton("OK") { _, _ -> Log.d() }
                .show()
        }
    }

    private fun select(imageUri: String) {
        Log.d()

        // When viewModel.select returns true, the activity gets the updated list; when it returns
        // false, the message built from selectLimit is shown instead, e.g. a limit of 10 puts "10"
        // into the string.
        if (viewModel.select(imageUri)) {
            (activity as PhotoLibraryActivity).selectedList = viewModel.selectedList
        } else {
            // KFT uses its own wording; every other app type shares the common message.
            val message = if (appType === TargetType.KFT) {
                getString(R.string.PhotoLibraryGrid_message_count_over_pcp, selectLimit.toString())
            } else {
                getString(R.string.PhotoLibraryGrid_message_count_over_common, selectLimit.toString())
            }
            val buttonText = getString(R.string.Dialog_button_close)

            CoroutineScope(Dispatchers.Main).launch {
                // context is checked again inside the coroutine, so no dialog is shown if the
                // fragment has been detached by the time it runs.
                context?.let {
                    AlertDialog.Builder(it)
                        .setMessage(message)
                        .setPositiveButton(buttonText) { _, _ -> }
                        .show()
                }
            }
        }
    }

    /**
     * Turns raw touches on the grid into single-tap, double-tap and long-press callbacks,
     * reporting the child view under the finger and its adapter position.
     */
    class RecyclerItemClickListener(
        context: Context,
        recyclerView: RecyclerView,
        private val listener: OnRecyclerClickListener
    ) : RecyclerView.SimpleOnItemTouchListener() {

        private val gestureDetector = GestureDetectorCompat(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    Log.d()
                    // Returns null when the touch lands between items, in which case no callback
                    // fires.
                    val view = recyclerView.findChildViewUnder(e.x, e.y)
                    if (view != null) {
                        listener.onItemClick(view, recyclerView.getChildAdapterPosition(view))
                    }
                    return true
                }

                override fun onLongPress(e: MotionEvent) {
                    Log.d()
                    val view = recyclerView.findChildViewUnder(e.x, e.y)
                    if (view != null) {
                        listener.onItemLongClick(view, recyclerView.getChildAdapterPosition(view))
                    }
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    Log.d()
                    val view = recyclerView.findChildViewUnder(e.x, e.y)
                    if (view != null) {
                        listener.onDoubleClick(view, recyclerView.getChildAdapterPosition(view))
                    }
                    return true
                }
            })

        /**
         * If the detector reports the event as handled, RecyclerView sends the rest of that
         * gesture to this listener instead of handling it itself.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            Log.d()
            return gestureDetector.onTouchEvent(e)
        }
    }

    interface OnRecyclerClickListener {
        fun onItemClick(view: View, position: Int)
        fun onDoubleClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    private val onRecyclerClickListener = object : OnRecyclerClickListener {

        override fun onItemClick(view: View, position: Int) {
            Log.d()
        }

        override fun onDoubleClick(view: View, position: Int) {
            Log.d()
        }

        override fun onItemLongClick(view: View, position: Int) {
            Log.d()

            // Both the selection state and the URI are looked up by the pressed item's adapter
            // position.
            val isSelected = viewModel.isSelect(position)
            val imageUri = viewModel.mediaUri(position)
            Log.d("isSelected: $isSelected, imageUri: $imageUri")

            val photoLibraryActivity = activity as PhotoLibraryActivity
            val intent = Intent(photoLibraryActivity, PhotoViewActivity::class.java).apply {
                putExtra(PhotoViewActivity.Keys.IS_SELECTED.raw, isSelected)
                putExtra(PhotoViewActivity.Keys.IMAGE_URI.raw, imageUri)
                putExtra(PhotoViewActivity.Keys.APP.raw, appType.value)
            }
            // A pick made in the photo view comes back through photoViewListener to select(), so
            // the same limit check applies.
            photoLibraryActivity.startPhotoView(intent, photoViewListener)
        }
    }

    private val photoViewListener = object : PhotoLibraryActivity.PhotoViewListener {
        override fun onSelect(mediaUri: String) {
            Log.d()
            select(mediaUri)
        }
    }

    companion object {
        /**
         * Passes its values to the secondary constructor, which stores them in the arguments so a
         * recreated fragment still has them.
         */
        fun newInstance(
            bucketName: String,
            limit: Int,
            selected: Int,
            appType: TargetType
        ): PhotoLibraryGridFragment {
            return PhotoLibraryGridFragment(bucketName, limit, selected, appType)
        }
    }
}
