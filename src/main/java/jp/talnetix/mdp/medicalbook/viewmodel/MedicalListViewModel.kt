/*
 * Holds the prescription list shown on a list screen and publishes a copy through items each time
 * addElement replaces it. A tap on a row emits that row's prescriptionId as a one-shot event.
 */
package jp.talnetix.mdp.medicalbook.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged

import jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord
import jp.talnetix.mdp.util.Event
import jp.talnetix.mdp.util.Log

class MedicalListViewModel: ViewModel() {
    private val itemRows = mutableListOf<PrescriptionDetailInfoRecord>()
    private val _items = MutableLiveData(emptyList<PrescriptionDetailInfoRecord>())
    val items: LiveData<List<PrescriptionDetailInfoRecord>> = _items.distinctUntilChanged()
    val onTransit = MutableLiveData<Event<String>>()
    fun onClickItem(item: PrescriptionDetailInfoRecord) {
        Log.d("prescriptionId: ${item.prescriptionId}")
        onTransit.value = Event(item.prescriptionId)
    }
    /**
     * Takes an Array instead of a List; addAll copies its entries into itemRows, and an empty
     * array publishes an empty list.
     */
    fun addElement(prescriptionList: Array<PrescriptionDetailInfoRecord>) {
        itemRows.clear()
        itemRows.addAll(prescriptionList)
        Log.d("count: ${itemRows.size}")
        _items.value = ArrayList(itemRows)
    }
}
