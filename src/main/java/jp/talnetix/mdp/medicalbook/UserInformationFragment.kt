/*
 * Shows a patient's personal data, pharmacist details and notes in a read-only layout. The
 * constructor stores only the patient alias. The record is fetched through DataManagerMedicalBook
 * the first time onCreateView reads it, and each field is then copied once into its text view.
 */
package jp.talnetix.mdp.medicalbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import jp.talnetix.mdp.databinding.FragmentUserInformationBinding
import jp.talnetix.mdp.model.DataManagerMedicalBook
import jp.talnetix.mdp.model.data.PersonInfoRecord
import jp.talnetix.mdp.util.Log

class UserInformationFragment() : Fragment() {

    /**
     * Keeps the key in the arguments, which the framework hands back when it re-creates the
     * fragment; the record is read again from it.
     */
    constructor( patient: PersonInfoRecord ) : this() {
        arguments = bundleOf( "patientAlias" to patient.patientAlias )
    }

    /**
     * Throws NullPointerException on first access if the data manager returns no record for the
     * alias, including when the argument is missing.
     */
    private val patient: PersonInfoRecord by lazy {
        DataManagerMedicalBook.getPersonInfo( requireArguments().getString( "patientAlias" ).orEmpty() )!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d()
        val binding = FragmentUserInformationBinding.inflate(inflater, container, false)
        binding.apply {
            nameValue.text = patient.name
            genderValue.text = patient.gender
            birthdayValue.text = patient.birthday
            bloodValue.text = patient.bloodType
            rhValue.text = patient.rh
            heightValue.text = patient.height
            weightValue.text = patient.weight

            // These fields may be null on the record, so each falls back to an empty string; the
            // fields above are assigned as they are.
            pharmacistNameValue.text = patient.pharmacistName ?: ""
            storeNameValue.text = patient.pharmacistPharmacy ?: ""
            contactValue.text = patient.pharmacistContact ?: ""
            medicalNoteValue.text = patient.medicalNote ?: ""
            allergyNoteValue.text = patient.allergyNote ?: ""
            predispositionNoteValue.text = patient.predispositionNote ?: ""
            effectsRawValue.text = patient.effectsRaw ?: ""
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only logs; all view setup happens in onCreateView.
        super.onViewCreated( view, savedInstanceState )
        Log.d()
    }
}
