/*
 * Lists a patient's prescriptions and opens a detail view for the one picked. The arguments hold
 * only the alias and ids, and these are resolved lazily through DataManagerMedicalBook.
 * onCreateView wires up the view model, the adapter and the onTransit observer. onViewCreated then
 * feeds the records to the view model and passes its items to the adapter. A pick replaces
 * listArea with MedicalDetailFragment on the back stack.
 */
package jp.talnetix.mdp.medicalbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import jp.talnetix.mdp.databinding.FragmentMedicalListBinding
import jp.talnetix.mdp.medicalbook.adapter.MedicalListAdapter
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalListViewModel
import jp.talnetix.mdp.model.DataManagerMedicalBook
import jp.talnetix.mdp.model.data.PersonInfoRecord
import jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord
import jp.talnetix.mdp.util.EventObserver
import jp.talnetix.mdp.util.Log

class MedicalListFragment() : Fragment() {

    /**
     * Keeps the keys in the arguments, which the framework hands back when it re-creates the
     * fragment; the records are read again from them.
     */
    constructor( prescriptionList: Array<PrescriptionDetailInfoRecord>, patient: PersonInfoRecord ) : this() {
        // The ids keep the list's order, which is the order in which they are resolved later.
        arguments = bundleOf( "patientAlias" to patient.patientAlias,
            "prescriptionIds" to prescriptionList.map { it.prescriptionId }.toTypedArray() )
    }

    private val patientAlias: String get() = requireArguments().getString( "patientAlias" ).orEmpty()
    /**
     * Resolved once, on first use. Ids with no matching record are dropped, so three ids with one
     * unknown give two records, and a missing array gives an empty list.
     */
    private val prescriptionList by lazy {
        requireArguments().getStringArray( "prescriptionIds" ).orEmpty()
            .mapNotNull { DataManagerMedicalBook.getPrescriptionDetailInfo( patientAlias, it ) }.toTypedArray()
    }

    private val viewModel: MedicalListViewModel by viewModels()
    private lateinit var listAdapter: MedicalListAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d()
        val binding = FragmentMedicalListBinding.inflate(inflater, container, false).apply {
            viewModel = this@MedicalListFragment.viewModel
            lifecycleOwner = viewLifecycleOwner
        }
        binding.list.layoutManager = LinearLayoutManager(binding.list.context)
        // Assigned here so that it exists before the observer in onViewCreated calls submitList on
        // it.
        listAdapter = MedicalListAdapter(viewLifecycleOwner, viewModel)
        binding.list.adapter = listAdapter

        // Tied to the view's lifecycle, so the observer is removed with the view and added again
        // when the view is re-created.
        binding.viewModel?.onTransit?.observe(
            viewLifecycleOwner ,
            EventObserver{
                prescriptionId: String ->
                Log.d( "prescriptionId: " + prescriptionId )
                val activity = activity
                if (activity is MedicalBookActivity){
                    // Runs before the checks below, so the activity's design changes even when no
                    // detail is opened.
                    activity.changeMedicineDetailDesign()
                }
                // With no resolved records nothing is opened, even if the picked id exists.
                if( prescriptionList.isEmpty() ) {
                    Log.d( "prescriptionList is empty" )
                    return@EventObserver
                }
                // The record is fetched again by id rather than taken from prescriptionList, which
                // serves only for the emptiness check above.
                val info = DataManagerMedicalBook.getPrescriptionDetailInfo( patientAlias, prescriptionId )

                if( info == null )  {
                    Log.d( "no prescriptionDetail" )
                    return@EventObserver
                }

                val fragmentTransaction = parentFragmentManager.beginTransaction()
                val detailFragment = MedicalDetailFragment(info )
                fragmentTransaction.replace( jp.talnetix.mdp.R.id.listArea, detailFragment )
                // Back navigation pops this replace and returns to the list.
                fragmentTransaction.addToBackStack( null )
                fragmentTransaction.commit()
            }
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated( view, savedInstanceState )
        Log.d()

        // Runs on every view creation, after the adapter exists.
        viewModel.addElement(prescriptionList)
        viewModel.items.observe(viewLifecycleOwner) { items ->
            listAdapter.submitList(items)
        }
    }
}
