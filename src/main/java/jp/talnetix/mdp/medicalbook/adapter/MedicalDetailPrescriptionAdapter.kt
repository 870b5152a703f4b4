/*
 * Lays out drug records as data-bound RecyclerView rows. When a new list reaches ListAdapter's
 * submitList, DiffCallback compares it with the old one off the main thread, pairing rows by name,
 * and onBindViewHolder hands each position's record to ViewHolder.bind. All rows get the same view
 * model and lifecycle owner, letting layout expressions call into the view model and follow
 * LiveData.
 */
package jp.talnetix.mdp.medicalbook.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.talnetix.mdp.databinding.ItemMedicalDetailPrescriptionBinding
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel
import jp.talnetix.mdp.model.data.DrugInfoRecord
import jp.talnetix.mdp.util.Log

class MedicalDetailPrescriptionAdapter(private val viewLifecycleOwner: LifecycleOwner, private val viewModel: MedicalDetailPrescriptionViewModel) : ListAdapter<DrugInfoRecord, MedicalDetailPrescriptionAdapter.ViewHolder>(DiffCallback) {
    class ViewHolder(private val binding: ItemMedicalDetailPrescriptionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: DrugInfoRecord, viewLifecycleOwner: LifecycleOwner, viewModel: MedicalDetailPrescriptionViewModel) {
            Log.d()
            binding.let {
                it.item = item
                it.viewModel = viewModel
                it.lifecycleOwner = viewLifecycleOwner
            }
            // Forces the bindings to run at once, so a recycled row never shows the previous
            // record for a frame and is sized for the new one.
            binding.executePendingBindings()
        }
    }

    private object DiffCallback : DiffUtil.ItemCallback<DrugInfoRecord>() {
        override fun areItemsTheSame(oldItem: DrugInfoRecord, newItem: DrugInfoRecord): Boolean {
            Log.d()
            // Records with equal names count as one item, so DiffUtil pairs them and leaves the
            // rest to areContentsTheSame.
            return oldItem.name == newItem.name
        }

        override fun areContentsTheSame(oldItem: DrugInfoRecord, newItem: DrugInfoRecord): Boolean {
            Log.d()
            // DrugInfoRecord has no equals of its own, so == keeps a row only for the same object:
            // any new record is rebound, and the row's clicks act on the record it shows.
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.d()
        // The parent supplies layout params; RecyclerView attaches the view, so attachToParent
        // stays false.
        return ViewHolder(ItemMedicalDetailPrescriptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d()
        holder.bind(getItem(position), viewLifecycleOwner, viewModel)
    }
}
