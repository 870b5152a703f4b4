/*
 * Tests the medical book. setPersonInfo and addPrescriptionDetailInfo commands posted from the
 * Home page store persons and prescriptions in DataManagerMedicalBook, drop persons missing from
 * the latest list and delete prescriptions named as deleted. displayMedicineBook then starts
 * MedicalBookActivity, whose list, detail, OTC, user-information and patient-switch screens are
 * checked, also across re-creation, along with list rebinding and the API models' equality. The
 * JSON helpers build commands in the shape the page posts, and bookIntent stores two patients and
 * returns the intent the book is started with.
 */
package jp.talnetix.mdp.medicalbook

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import jp.talnetix.mdp.AppDriver
import jp.talnetix.mdp.AppTestRunner
import jp.talnetix.mdp.Page
import jp.talnetix.mdp.R
import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.medicalbook.data.ApiDrug
import jp.talnetix.mdp.medicalbook.data.ApiDrugDetail
import jp.talnetix.mdp.medicalbook.data.ApiPrescription
import jp.talnetix.mdp.model.DataManagerMedicalBook
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
@Config(shadows = [Page.RecordingWebView::class])
class MedicalBookTest {
    @After
    fun close() = AppDriver.closeAll()

    /**
     * Pharmacist name is built from the person's name, so the user screen shows which person is
     * loaded.
     */
    private fun person(alias: String, name: String) = JSONObject()
        .put("patient_alias", alias).put("name", name).put("birthday", "1980-04-01").put("gender", "男性")
        .put("height", "170.5").put("weight", "65.0").put("blood_type", "A").put("rh", "+")
        .put("family_pharmacist", JSONObject().put("name", "薬剤師 $name").put("pharmacy", "さくら薬局").put("contact", "03-1234-5678"))
        .put("medical_note", "高血圧").put("allergy_note", "卵").put("predisposition_note", "なし").put("effects_raw", "発疹")

    /**
     * date gets a time appended while dispensing_date stays bare; the 市販薬 badge gets an empty
     * prescription_info, and the list then hides its hospital area.
     */
    private fun prescription(id: String, date: String, badge: String, vararg drugs: JSONObject) = JSONObject()
        .put("prescription_id", id).put("date", "$date 09:00:00").put("drugs", JSONArray(drugs))
        .put("dispensing", JSONObject().put("badge", badge).put("dispensing_date", date)
            .put("dispensing_info", "薬局 $id").put("prescription_info", if (badge == "市販薬") "" else "病院 $id"))

    /**
     * dosage is the drug name plus 1錠, so each drug's dose text is distinct.
     */
    private fun drug(name: String, vararg effects: String) = JSONObject()
        .put("name", name).put("dosage", "$name 1錠").put("administration", "毎食後").put("effect", JSONArray(effects))

    /**
     * Has comments of all three kinds, which the detail's comment dialog joins into one message.
     */
    private val rx1 = prescription("rx-1", "2024-01-10", "処方薬", drug("薬A", "頭痛"), drug("薬B", "胃痛", "発熱"))
        .put("comments", JSONObject().put("prescription_caution", "運転注意").put("user_comment", "眠くなる")
            .put("drugs_comment", JSONArray().put(JSONObject().put("name", "薬B").put("memo", "食後に"))))

    private fun persons(home: HomeActivity, vararg persons: JSONObject) =
        Page.post(home, "setPersonInfo", JSONObject().put("persons", JSONArray(persons)))

    private fun prescriptions(home: HomeActivity, alias: String, deleted: List<String>, vararg prescriptions: JSONObject) =
        Page.post(home, "addPrescriptionDetailInfo", JSONObject().put("patient_alias", alias)
            .put("deleted_prescriptions", JSONArray(deleted)).put("prescriptions", JSONArray(prescriptions)))

    /**
     * The server is started before Home opens.
     */
    private fun openHome(): HomeActivity {
        AppDriver.startServer()
        return Page.openHome()
    }

    @Test
    fun commandsStorePersonsAndPrescriptionsAndDeleteTheUnlisted() {
        val home = openHome()
        persons(home, person("alias-1", "山田 太郎"), person("alias-2", "山田 花子"), person("alias-3", "山田 次郎"))
        prescriptions(home, "alias-3", listOf(), prescription("rx-9", "2024-03-01", "調剤", drug("薬Z")))
        prescriptions(home, "alias-1", listOf(), rx1, prescription("rx-old", "2023-12-01", "QR"))
        prescriptions(home, "alias-1", listOf("rx-old"), prescription("rx-2", "2024-02-10", "市販薬", drug("薬C")))
        // The second person list omits alias-3, which removes that person and its prescriptions.
        persons(home, person("alias-1", "山田 太郎"), person("alias-2", "山田 花子"))

        assertEquals(listOf("alias-1", "alias-2"), DataManagerMedicalBook.getAllPersonInfo().map { it.patientAlias })
        DataManagerMedicalBook.getPersonInfo("alias-1")!!.run {
            assertEquals(listOf("山田 太郎", "薬剤師 山田 太郎", "さくら薬局", "03-1234-5678", "高血圧", "卵", "発疹"),
                listOf(name, pharmacistName, pharmacistPharmacy, pharmacistContact, medicalNote, allergyNote, effectsRaw))
        }
        assertEquals(0, DataManagerMedicalBook.getAllPrescriptionDetailInfo("alias-3").size)
        val stored = DataManagerMedicalBook.getAllPrescriptionDetailInfo("alias-1")
        // Newest first; rx-old is gone because the third command listed it as deleted.
        assertEquals(listOf("rx-2", "rx-1"), stored.map { it.prescriptionId })
        stored[1].run {
            assertEquals(listOf("処方薬", "2024-01-10", "薬局 rx-1", "病院 rx-1", "運転注意", "眠くなる"),
                listOf(badge, dispensingDate, dispensingInfo, prescriptionInfo, commentsPrescript, commentsUser))
            assertEquals(listOf("薬B 食後に"), commentsDrugs.map { "${it.name} ${it.memo}" })
            // Drug ids follow their position in the posted array, starting at 0.
            assertEquals(listOf("0 薬A [頭痛]", "1 薬B [胃痛, 発熱]"), drugs.map { "${it.id} ${it.name} ${it.effect}" })
        }
    }

    /**
     * Idles first so pending binds are done; only attached children are read, not every adapter
     * item.
     */
    private fun rows(activity: Activity, list: Int): List<View> {
        Page.idle()
        val view = activity.findViewById<RecyclerView>(list)
        return (0 until view.childCount).map { view.getChildAt(it) }
    }

    private fun texts(rows: List<View>, id: Int) = rows.map { it.findViewById<TextView>(id).text.toString() }

    private fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun click(view: View) {
        view.performClick()
        Page.idle()
    }

    /**
     * The cast fails if the latest dialog is not an appcompat AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The book that displayMedicineBook starts on alias-1, after both patients' prescriptions are stored. */
    private fun bookIntent(): Intent {
        val home = openHome()
        persons(home, person("alias-1", "山田 太郎"), person("alias-2", "山田 花子"))
        prescriptions(home, "alias-1", listOf(), rx1, prescription("rx-2", "2024-02-10", "市販薬", drug("薬C")))
        prescriptions(home, "alias-2", listOf(), prescription("rx-3", "2024-03-01", "調剤", drug("薬D")))
        Page.post(home, "displayMedicineBook", JSONObject().put("current_patient_alias", "alias-1"))
        // Returned unopened so a test can open it with AppDriver or its own activity controller.
        return AppDriver.nextStarted()!!
    }

    @Test
    fun medicineBookListDetailUserInformationAndPatientSwitch() {
        val book = AppDriver.open(bookIntent()) as MedicalBookActivity

        // The list, newest first: badges, date, pharmacy, hospital and the comment icon.
        assertEquals("山田 太郎", text(book, R.id.titleButton))
        val list = rows(book, R.id.list)
        assertEquals(listOf("2024-02-10", "2024-01-10"), texts(list, R.id.header_date))
        assertEquals(listOf("薬局 rx-2", "薬局 rx-1"), texts(list, R.id.pharmacy_name))
        // In the order badge OTC, prescription, compounding, QR code, then hospital area and
        // comment icon.
        val marks = listOf(R.id.badge_otc, R.id.badge_prescription, R.id.badge_compounding, R.id.badge_qrcode, R.id.hospital_area, R.id.comment_icon)
        // rx-2, the OTC one, shows only its OTC badge: no hospital and no comments.
        assertEquals(listOf(true, false, false, false, false, false), marks.map { shown(list[0], it) })
        assertEquals(listOf(false, true, false, false, true, true), marks.map { shown(list[1], it) })

        // The prescription's detail: header, comments, and the side effects of the tapped row only.
        click(list[1])
        assertEquals(listOf("2024-01-10", "薬局 rx-1", "病院 rx-1"),
            listOf(R.id.header_date, R.id.pharmacy_name, R.id.hospital_name).map { text(book, it) })
        click(book.findViewById<View>(R.id.comment_area))
        // Caution, each drug name with its memo, then the user comment, each followed by a blank
        // line.
        assertEquals("運転注意\n\n薬B\n食後に\n\n眠くなる\n\n",
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        latestDialog().dismiss()
        val drugs = rows(book, R.id.list_prescription)
        assertEquals(listOf("薬A", "薬B"), texts(drugs, R.id.prescription_name))
        click(drugs[1])
        // Tapping a drug row opens its effect area alone; tapping the same row again closes it.
        assertEquals(listOf(false, true), rows(book, R.id.list_prescription).map { shown(it, R.id.effect_area) })
        assertEquals(listOf("", "発熱"), texts(rows(book, R.id.list_prescription), R.id.effect1))
        click(rows(book, R.id.list_prescription)[1])
        assertEquals(listOf(false, false), rows(book, R.id.list_prescription).map { shown(it, R.id.effect_area) })

        // Back to the list; the OTC prescription shows its OTC list.
        click(book.findViewById<View>(R.id.backButton))
        // Row 0 is rx-2, so its detail is the OTC list.
        click(rows(book, R.id.list)[0])
        assertEquals(listOf("薬C"), texts(rows(book, R.id.list_otc), R.id.medicine_name))
        click(book.findViewById<View>(R.id.backButton))

        // The user button shows the person's information.
        click(book.findViewById<View>(R.id.userButton))
        assertEquals(listOf("利用者情報", "山田 太郎", "薬剤師 山田 太郎", "さくら薬局", "卵"), listOf(R.id.titleLabel, R.id.name_value,
            R.id.pharmacist_name_value, R.id.store_name_value, R.id.allergy_note_value).map { text(book, it) })
        click(book.findViewById<View>(R.id.medicalButton))

        // The title button switches patient.
        click(book.findViewById<View>(R.id.titleButton))
        // Position 1 picks the second person, alias-2.
        latestDialog().listView.performItemClick(null, 1, 1)
        Page.idle()
        assertEquals("山田 花子", text(book, R.id.titleButton))
        assertEquals(listOf("2024-03-01"), texts(rows(book, R.id.list), R.id.header_date))
        assertTrue(shown(rows(book, R.id.list)[0], R.id.badge_compounding))
    }

    @Test
    fun bookOutlivesRecreationOnEachScreenAndKeepsTheChosenPatient() {
        val controller = Robolectric.buildActivity(MedicalBookActivity::class.java, bookIntent()).setup()
        // Read through the controller each time, since recreate replaces the activity instance.
        val book = { controller.get() }
        // The list comes back after a re-creation; a patient chosen then replaces it and stays chosen.
        controller.recreate()
        click(book().findViewById<View>(R.id.titleButton))
        latestDialog().listView.performItemClick(null, 1, 1)
        assertEquals(listOf("2024-03-01"), texts(rows(book(), R.id.list), R.id.header_date))
        controller.recreate()
        assertEquals("山田 花子", text(book(), R.id.titleButton))
        assertEquals(listOf("2024-03-01"), texts(rows(book(), R.id.list), R.id.header_date))

        // The user information and the detail come back too.
        click(book().findViewById<View>(R.id.userButton))
        controller.recreate()
        assertEquals("山田 花子", text(book(), R.id.name_value))
        click(book().findViewById<View>(R.id.backButton))
        click(rows(book(), R.id.list)[0])
        controller.recreate()
        // The first row for alias-2 is rx-3, so its detail lists 薬D.
        assertEquals(listOf("薬D"), texts(rows(book(), R.id.list_prescription), R.id.prescription_name))
        // This controller is outside AppDriver, so its lifecycle is ended here.
        controller.pause().stop().destroy()
    }

    /** Hands the list's adapter records read again and changed, and waits for its rows to show them. */
    private fun <T> resubmit(book: Activity, list: Int, records: List<T>, id: Int, expected: List<String>) {
        @Suppress("UNCHECKED_CAST")
        (book.findViewById<RecyclerView>(list).adapter as ListAdapter<T, *>).submitList(records)
        // Awaited because ListAdapter diffs on a background thread; the rows change only if the
        // diff compares contents, not just the key.
        Page.await("rows rebound") { texts(rows(book, list), id) == expected }
    }

    @Test
    fun listsRebindARecordChangedUnderTheSameDateOrName() {
        val book = AppDriver.open(bookIntent())
        // The list, the prescription's drugs and the OTC drugs, each handed a record changed under the same key.
        resubmit(book, R.id.list, DataManagerMedicalBook.getAllPrescriptionDetailInfo("alias-1").onEach { it.dispensingInfo = "薬局 改" }.toList(),
            R.id.pharmacy_name, listOf("薬局 改", "薬局 改"))
        click(rows(book, R.id.list)[1])
        resubmit(book, R.id.list_prescription, DataManagerMedicalBook.getPrescriptionDetailInfo("alias-1", "rx-1")!!.drugs.onEach { it.dosage = "2錠" },
            R.id.dose_text, listOf("2錠", "2錠"))
        click(book.findViewById<View>(R.id.backButton))
        click(rows(book, R.id.list)[0])
        resubmit(book, R.id.list_otc, DataManagerMedicalBook.getPrescriptionDetailInfo("alias-1", "rx-2")!!.drugs.onEach { it.dosage = "3錠" },
            R.id.dose_text, listOf("3錠"))
    }

    @Test
    fun apiModelsThatCompareEqualHashAlike() {
        // Each pair shares an id but differs in another field; a set size of 1 needs equal hashes
        // as well as equals.
        assertEquals(1, hashSetOf(ApiDrug().apply { otcId = 7 }, ApiDrug().apply { otcId = 7; name = "薬C" }).size)
        assertEquals(1, hashSetOf(ApiPrescription().apply { recordsId = 7 }, ApiPrescription().apply { recordsId = 7; badge = "QR" }).size)
        assertEquals(1, hashSetOf(ApiDrugDetail().apply { medicinesId = 7 }, ApiDrugDetail().apply { medicinesId = 7; usage = "毎食後" }).size)
    }
}
