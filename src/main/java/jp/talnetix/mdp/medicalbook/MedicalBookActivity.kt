/*
 * Shows a medication record for one patient at a time: a prescription list in the list area, or
 * that patient's details stacked over it. The current patient is an alias string taken from the
 * saved state or the launching intent. initData loads the person, the patient list and the
 * prescriptions from DataManagerMedicalBook, and then initFragment places the list fragment.
 * Picking another patient from the title button pops the back stack, reloads the data and replaces
 * the list. isDisplayUserInformation is changed through setDisplayUserInformation, which keeps the
 * tab buttons and title in step with it.
 */
package jp.talnetix.mdp.medicalbook

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityMedicalBookBinding
import jp.talnetix.mdp.minihandler.DisplayMedicineBookHandler
import jp.talnetix.mdp.model.DataManagerMedicalBook
import jp.talnetix.mdp.model.data.PersonInfoRecord
import jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord
import jp.talnetix.mdp.util.Log

class MedicalBookActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMedicalBookBinding
    private var currentPatientAlias: String = ""
    private var patientDialog: AlertDialog? = null

    /**
     * True while the user information fragment is shown over the list; the medical and user button
     * handlers read it to decide whether to act.
     */
    private var isDisplayUserInformation: Boolean = false
    private fun setDisplayUserInformation(value: Boolean) {
        isDisplayUserInformation = value
        changeButton()
    }

    /**
     * Filled by initData only when the current alias resolves to a person; otherwise it stays
     * empty, and the user button and the picker have nothing to offer.
     */
    private var patientList: Array<PersonInfoRecord> = arrayOf()
    private val patientNameList: MutableList<String> = mutableListOf()
    private var prescriptionList: Array<PrescriptionDetailInfoRecord> = arrayOf()
    /**
     * Held only until the first initFragment call clears it, so only that first call after a
     * re-creation skips adding a fragment.
     */
    private var savedInstanceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d()
        binding = ActivityMedicalBookBinding.inflate(layoutInflater)
        setContentView(binding.root)

        this.savedInstanceState = savedInstanceState

        // The patient chosen in the picker outlives a re-creation; the intent names the first one.
        currentPatientAlias = savedInstanceState?.getString(DisplayMedicineBookHandler.Keys.CURRENT_PATIENT_ALIAS.value)
            ?: this.intent.getStringExtra(DisplayMedicineBookHandler.Keys.CURRENT_PATIENT_ALIAS.value).orEmpty()

        binding.backButton.setOnClickListener {
            Log.d()
            // With nothing on the back stack the list is the screen's first view, so back closes
            // the activity.
            if (supportFragmentManager.backStackEntryCount == 0) {
                this.finish()
            } else {
                setDisplayUserInformation(false)
                // The user information transaction is the only one in this class added to the back
                // stack; a pop with nothing left does nothing.
                supportFragmentManager.popBackStack()
                supportFragmentManager.popBackStack()
            }
        }

        binding.titleButton.setOnClickListener {
            Log.d()
            patientNameList.clear()
            // Index of the current patient (last match), 0 when none matches
            var nowIndex = 0
            patientList.forEachIndexed { index, patient ->
                patientNameList.add(patient.name.orEmpty())
                if (patient.patientAlias == currentPatientAlias) {
                    nowIndex = index
                }
            }
            val builder = AlertDialog.Builder(this)
            // Opens with the current patient preselected; picking a row switches the alias and
            // returns to the list view.
            patientDialog = builder.setSingleChoiceItems(
                patientNameList.toTypedArray(),
                nowIndex
            ) { _, i ->
                currentPatientAlias = patientList[i].patientAlias

                setDisplayUserInformation(false)
                supportFragmentManager.popBackStack()
                supportFragmentManager.popBackStack()

                // initData runs before initFragment so the new fragment gets that patient's
                // prescriptions; savedInstanceState is already null by now, so a fragment is
                // always added when the list is non-empty.
                initData()
                initFragment()

                patientDialog?.dismiss()
            }.show()
        }

        binding.medicalButton.setOnClickListener {
            Log.d()
            if (isDisplayUserInformation) {
                setDisplayUserInformation(false)
                supportFragmentManager.popBackStack()
                supportFragmentManager.popBackStack()
            } else {
                Log.d("none")
            }
        }

        binding.userButton.setOnClickListener {
            Log.d()
            if (isDisplayUserInformation) {
                Log.d("none")
            } else {
                if (patientList.isEmpty()) {
                    Log.d("no patients")
                } else {
                    setDisplayUserInformation(true)
                    showUserInformation()
                }
            }
        }

        // Puts the buttons and title in the list state before any data loads.
        setDisplayUserInformation(false)
        initData()
        initFragment()
    }

    private fun initData() {
        Log.d()
        // For example, an alias with no matching person leaves the title text, patientList and
        // prescriptionList unchanged, so a first load adds no fragment.
        val person = DataManagerMedicalBook.getPersonInfo(currentPatientAlias)
        if (person == null) {
            Log.d("no personInfo")
        } else {
            Log.d("name: ${person.name}")
            binding.titleButton.text = person.name
            patientList = DataManagerMedicalBook.getAllPersonInfo()
            prescriptionList = DataManagerMedicalBook.getAllPrescriptionDetailInfo(
                currentPatientAlias
            )
        }
    }

    private fun initFragment() {
        Log.d()
        val savedData = savedInstanceState
        // After recreation the fragment manager restores its own fragments, so none is added here;
        // a patient chosen later replaces the list.
        savedInstanceState = null
        if (savedData == null && patientList.isNotEmpty()) {
            // Requires an entry with the current alias; Kotlin's first throws when none matches.
            patientList.first {
                it.patientAlias == currentPatientAlias
            }.also {
                val medicalListFragment = MedicalListFragment(prescriptionList, it)
                Log.d("list: ${prescriptionList.size}")
                // commitNow applies the replace at once and adds no back stack entry, so back from
                // the list finishes the activity.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.listArea, medicalListFragment)
                    .commitNow()
            }
        } else {
            Log.d("savedInstanceState: ${savedData != null}, patientList: ${patientList.isEmpty()}")
        }

    }

    /**
     * Stores the alias under the key onCreate reads first, so a re-created activity reopens on the
     * patient last picked.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(DisplayMedicineBookHandler.Keys.CURRENT_PATIENT_ALIAS.value, currentPatientAlias)
    }

    private fun showUserInformation() {
        Log.d()
        patientList.first {
            it.patientAlias == currentPatientAlias
        }.also {
            val userInformationFragment = UserInformationFragment(it)
            // Added to the back stack so that back, or the medical button, pops it and returns to
            // the list.
            supportFragmentManager.beginTransaction()
                .replace(R.id.listArea, userInformationFragment)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Swaps which tab button gets the filled background and white text, and switches between the
     * patient picker button and a fixed title label.
     */
    private fun changeButton() {
        Log.d()
        if (isDisplayUserInformation) {
            binding.medicalButton.background = null
            binding.userButton.background =
                AppCompatResources.getDrawable(this, R.drawable.btn_round_okp)
            binding.medicalButton.setTextColor(this.getColor(R.color.okp))
            binding.userButton.setTextColor(this.getColor(R.color.white))
            binding.titleButton.visibility = View.GONE
            binding.titleLabelArea.visibility = View.VISIBLE
            binding.titleLabel.text = "利用者情報"
        } else {
            binding.medicalButton.background =
                AppCompatResources.getDrawable(this, R.drawable.btn_round_okp)
            binding.userButton.background = null
            binding.medicalButton.setTextColor(this.getColor(R.color.white))
            binding.userButton.setTextColor(this.getColor(R.color.okp))
            binding.titleButton.visibility = View.VISIBLE
            binding.titleLabelArea.visibility = View.GONE
            binding.titleLabel.text = "お薬手帳"
        }
    }

    /**
     * Hides the picker in favour of the label without changing the flag or the label text; a later
     * setDisplayUserInformation call restores the picker.
     */
    fun changeMedicineDetailDesign() {
        Log.d()
        binding.titleButton.visibility = View.GONE
        binding.titleLabelArea.visibility = View.VISIBLE
    }
}
