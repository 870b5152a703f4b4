/*
 * Shows the list of photo albums and opens the grid of one album when the view model reports a
 * choice. onCreateView wires the RecyclerView to the adapter and listens on onTransit.
 * onViewCreated then loads the albums and feeds each new list to the adapter, so the adapter must
 * exist before onViewCreated runs. The select limit, the count already selected and the app type
 * are read from the arguments and passed on to the grid unchanged.
 */
package jp.talnetix.mdp.photos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.FragmentPhotoLibraryListBinding
import jp.talnetix.mdp.model.TargetType
import jp.talnetix.mdp.util.EventObserver
import jp.talnetix.mdp.util.Log

class PhotoLibraryListFragment() : Fragment() {
    private val viewModel: PhotoLibraryListViewModel by viewModels()
    /**
     * Read from the arguments on each access; requireArguments throws if none were set, and getInt
     * gives 0 for a missing key.
     */
    private val selected : Int get() = requireArguments().getInt("selected")
    private val selectLimit : Int get() = requireArguments().getInt("selectLimit")
    /**
     * A missing appType yields null, and the cast to a non-null TargetType throws.
     */
    private val appType : TargetType get() = requireArguments().getSerializable("appType") as TargetType

    /**
     * These values are only passed on to the grid fragment when an album is opened. They are kept
     * in the arguments, so a fragment that the system recreates keeps them.
     */
    constructor(
        selectLimit: Int,
        selected: Int,
        appType: TargetType
    ): this() {
        arguments = bundleOf("selectLimit" to selectLimit, "selected" to selected, "appType" to appType)
    }

    private lateinit var listAdapter: PhotoLibraryListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d()
        val binding = FragmentPhotoLibraryListBinding.inflate(inflater, container, false).apply {
            viewModel = this@PhotoLibraryListFragment.viewModel
            lifecycleOwner = viewLifecycleOwner

            list.run {
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

                listAdapter = PhotoLibraryListAdapter(viewLifecycleOwner, this@PhotoLibraryListFragment.viewModel)
                adapter = listAdapter
            }

            // Uses the binding's viewModel set just above; the string carried by the event goes to
            // the grid as its first argument.
            viewModel?.onTransit?.observe(viewLifecycleOwner, EventObserver {
                Log.d(it)
                // The grid replaces this list in listArea and goes on the back stack, so Back
                // returns to the list.
                parentFragmentManager
                    .beginTransaction()
                    .replace(R.id.listArea , PhotoLibraryGridFragment.newInstance(
                        it,
                        selectLimit,
                        selected,
                        appType
                    ))
                    .addToBackStack(null)
                    .commit()
            })
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d()
        // Runs each time the view is created, so coming back from the grid reloads the albums.
        viewModel.addElement()
        viewModel.items.observe(viewLifecycleOwner, Observer {
            listAdapter.submitList(it)
        })
    }

    companion object {
        fun newInstance(
            limit: Int,
            selected: Int,
            appType: TargetType
        ) =
            PhotoLibraryListFragment(limit, selected, appType)
    }
}
