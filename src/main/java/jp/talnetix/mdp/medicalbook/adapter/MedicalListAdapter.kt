/*
 * Lists prescription detail records as data-bound RecyclerView rows. A list passed to
 * ListAdapter's submitList is diffed against the current one off the main thread by DiffCallback,
 * which pairs rows by dispensing date, and onBindViewHolder gives each position's record to
 * ViewHolder.bind. Every row binds the same view model and lifecycle owner, so its layout can call
 * the view model and watch LiveData.
 */
package jp.talnetix.mdp.medicalbook.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.talnetix.mdp.databinding.ItemMedicalListBinding
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalListViewModel
import jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord
import jp.talnetix.mdp.util.Log

class MedicalListAdapter(private val viewLifecycleOwner: LifecycleOwner, private val viewModel: MedicalListViewModel) :
        ListAdapter<PrescriptionDetailInfoRecord, MedicalListAdapter.ViewHolder>(DiffCallback) {
    class ViewHolder(private val binding: ItemMedicalListBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: PrescriptionDetailInfoRecord, viewLifecycleOwner: LifecycleOwner, viewModel: MedicalListViewModel) {
            Log.d()
            binding.let {
                it.item = item
                it.viewModel = viewModel
                // Without a lifecycle owner, LiveData read in the layout would not refresh the row
                // when it changes.
                it.lifecycleOwner = viewLifecycleOwner
            }
            // Runs the pending bindings immediately so the row is measured with this record before
            // layout.
            binding.executePendingBindings()
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<PrescriptionDetailInfoRecord>() {
        override fun areItemsTheSame(oldItem: PrescriptionDetailInfoRecord, newItem: PrescriptionDetailInfoRecord): Boolean {
            Log.d()
            // dispensingDate alone is the identity: records with equal dates are paired, and a
            // changed date shows as a remove plus an insert.
            return oldItem.dispensingDate == newItem.dispensingDate
        }

        override fun areContentsTheSame(oldItem: PrescriptionDetailInfoRecord, newItem: PrescriptionDetailInfoRecord): Boolean {
            Log.d()
            // PrescriptionDetailInfoRecord has no equals of its own, so == keeps a row only for the
            // same object: any new record is rebound, and the row's clicks act on the record it shows.
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.d()
        // RecyclerView adds the row itself, so it is inflated against the parent without
        // attaching.
        return ViewHolder(ItemMedicalListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d()
        holder.bind(getItem(position), viewLifecycleOwner, viewModel)
    }
}
