/*
 * Shows the detail screen for one prescription record, looked up through DataManagerMedicalBook
 * from two keys kept in the fragment arguments. onCreateView fills the header, comment area and
 * two lists, and binds both view models before setupTableArea creates the adapters. onViewCreated
 * then sends the record's drugs to only one view model, chosen by the badge, and feeds that view
 * model's items into the matching adapter. The adapters must exist before any of the item or
 * transit observers run, so the order of calls in onCreateView matters.
 */
package jp.talnetix.mdp.medicalbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager

import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.FragmentMedicalDetailBinding
import jp.talnetix.mdp.medicalbook.adapter.MedicalDetailOtcAdapter
import jp.talnetix.mdp.medicalbook.adapter.MedicalDetailPrescriptionAdapter
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailOtcViewModel
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel
import jp.talnetix.mdp.model.DataManagerMedicalBook
import jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord
import jp.talnetix.mdp.util.EventObserver
import jp.talnetix.mdp.util.Log

/**
 * MedicalDetailFragment
 */
class MedicalDetailFragment() : Fragment() {

    /**
     * Keeps the keys in the arguments, which the framework hands back when it re-creates the
     * fragment; the record is read again from them.
     */
    constructor(prescriptionDetail: PrescriptionDetailInfoRecord) : this() {
        arguments = bundleOf("patientAlias" to prescriptionDetail.patientAlias, "prescriptionId" to prescriptionDetail.prescriptionId)
    }

    private val prescriptionDetail: PrescriptionDetailInfoRecord by lazy {
        // Resolved on first access, so the arguments must already be set; a missing key becomes an
        // empty string, and a failed lookup throws at the !! operator.
        requireArguments().run { DataManagerMedicalBook.getPrescriptionDetailInfo(getString("patientAlias").orEmpty(), getString("prescriptionId").orEmpty())!! }
    }

    private val viewModelOtc: MedicalDetailOtcViewModel by viewModels()
    private val viewModelPrescription: MedicalDetailPrescriptionViewModel by viewModels()

    /**
     * Assigned only in setupTableArea; the observers that call submitList and notifyItemChanged
     * depend on that call having run first.
     */
    private lateinit var listAdapterOtc: MedicalDetailOtcAdapter
    private lateinit var listAdapterPrescription: MedicalDetailPrescriptionAdapter

    //
    //  Fragment
    //

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d()

        val binding = FragmentMedicalDetailBinding.inflate(inflater, container, false)

        binding.pharmacyName.text = prescriptionDetail.dispensingInfo

        binding.hospitalName.text = prescriptionDetail.prescriptionInfo
        // A null or empty prescriptionInfo hides the whole hospital block, not just the empty
        // text.
        if (prescriptionDetail.prescriptionInfo.isNullOrEmpty()) {
            binding.hospitalArea.visibility = View.GONE
        }

        // A null badge or any value not matched by the three branches shows the QR code icon.
        when (prescriptionDetail.badge) {
            "処方薬" -> {
                binding.headerBadge.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_icon_prescription, null))
            }
            "調剤" -> {
                binding.headerBadge.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_icon_compounding, null))
            }
            "市販薬" -> {
                binding.headerBadge.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_icon_otc, null))
            }
            else -> {
                binding.headerBadge.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_icon_qrcode, null))
            }
        }
        binding.headerDate.text = prescriptionDetail.dispensingDate

        setupCommentArea(binding)
        binding.viewModelOtc = viewModelOtc
        binding.viewModelPrescription = viewModelPrescription
        // Must follow the two view model assignments above, since it also sets the binding's
        // lifecycle owner and builds the adapters the observers below use.
        setupTableArea(binding)

        binding.viewModelPrescription?.apply {
            onTransit.observe(viewLifecycleOwner, EventObserver {
                Log.d(it.toString())
                // The event carries a drug id; its position in prescriptionDetail.drugs is the row
                // that gets redrawn.
                val index = prescriptionDetail.drugs.indexOfFirst { drug ->
                    drug.id == it
                }
                listAdapterPrescription.notifyItemChanged(index)
            })
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d()

        // データセット
        prescriptionDetail.drugs.let {
            // Only the view model on the chosen path receives the drugs, so the other list stays
            // empty; this badge value is the same one that selects the OTC icon.
            if (prescriptionDetail.badge == "市販薬") {
                viewModelOtc.addElement(it)
                viewModelOtc.items.observe(viewLifecycleOwner) { items ->
                    listAdapterOtc.submitList(items)
                }
            } else {
                viewModelPrescription.addElement(it)
                viewModelPrescription.items.observe(viewLifecycleOwner) { items ->
                    listAdapterPrescription.submitList(items)
                }
            }
        }
    }

    //
    //  Private
    //

    /**
     * コメント欄のセットアップ
     */
    private fun setupCommentArea(binding: FragmentMedicalDetailBinding) {
        Log.d()

        // The area shows when any one of the three comment sources has content, e.g. only a user
        // comment is enough.
        val visible = !(prescriptionDetail.commentsDrugs.isEmpty()
            && prescriptionDetail.commentsPrescript.isNullOrEmpty()
            && prescriptionDetail.commentsUser.isNullOrEmpty())
        binding.commentArea.visibility = if (visible) View.VISIBLE else View.GONE
        binding.commentLineTop.visibility = if (visible) View.VISIBLE else View.GONE
        binding.commentLineBottom.visibility = if (visible) View.VISIBLE else View.GONE

        binding.commentArea.setOnClickListener {
            Log.d()

            // With no attached activity the click does nothing.
            activity?.let { activity ->

                var commentText = ""
                // The message is built in a fixed order: prescription comment, then each drug's
                // name and memo, then the user comment, each closed by a blank line; with
                // prescription comment "A" and one drug named "X" with memo "Y", the text is
                // "A\n\nX\nY\n\n".
                if (!prescriptionDetail.commentsPrescript.isNullOrEmpty()) {
                    commentText += prescriptionDetail.commentsPrescript + "\n\n"
                }
                prescriptionDetail.commentsDrugs.forEach { record ->
                    commentText += record.name + "\n" +
                            record.memo + "\n\n"
                }
                if (!prescriptionDetail.commentsUser.isNullOrEmpty()) {
                    commentText += prescriptionDetail.commentsUser + "\n\n"
                }

                val close = getString(R.string.Dialog_button_close)

                AlertDialog.Builder(activity)
                    .setTitle("お薬コメント")
                    .setMessage(commentText)
                    .setPositiveButton(close) { _, _ ->
                        Log.d()
                    }
                    .show()
            }
        }
    }

    /**
     * テーブルエリアのセットアップ
     */
    private fun setupTableArea(binding: FragmentMedicalDetailBinding) {
        Log.d()

        // The OTC list stays visible even when empty, while the prescription list hides when the
        // record has no drugs.
        binding.listOtc.visibility = View.VISIBLE
        binding.listPrescription.visibility = if (prescriptionDetail.drugs.isEmpty()) View.GONE else View.VISIBLE

        // Lets LiveData expressions in the layout follow the view's lifecycle rather than the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner

        binding.listOtc.apply {
            layoutManager = LinearLayoutManager(context)
            // Each adapter gets the view lifecycle owner and its own view model, the same instance
            // bound to the layout.
            listAdapterOtc = MedicalDetailOtcAdapter(viewLifecycleOwner, viewModelOtc)
            adapter =  listAdapterOtc
        }

        binding.listPrescription.apply {
            layoutManager = LinearLayoutManager(context)
            listAdapterPrescription = MedicalDetailPrescriptionAdapter(viewLifecycleOwner, viewModelPrescription)
            adapter =  listAdapterPrescription
        }
    }
}
