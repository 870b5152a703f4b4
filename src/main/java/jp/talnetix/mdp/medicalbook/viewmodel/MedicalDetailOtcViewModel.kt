/*
 * Holds the drug records shown on an over-the-counter detail screen and turns a tap on a row into
 * a one-shot navigation event carrying that record's name; addElement replaces the whole list and
 * publishes a fresh copy through items.
 */
package jp.talnetix.mdp.medicalbook.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged

import jp.talnetix.mdp.model.data.DrugInfoRecord
import jp.talnetix.mdp.util.Event
import jp.talnetix.mdp.util.Log

class MedicalDetailOtcViewModel: ViewModel() {
    private val itemRows = mutableListOf<DrugInfoRecord>()
    private val _items = MutableLiveData(emptyList<DrugInfoRecord>())
    /**
     * distinctUntilChanged compares lists with equals, so a new list whose records equal the last
     * ones published is not emitted again.
     */
    val items: LiveData<List<DrugInfoRecord>> = _items.distinctUntilChanged()
    val onTransit = MutableLiveData<Event<String>>()
    fun onClickItem(item: DrugInfoRecord) {
        Log.d()
        onTransit.value = Event(item.name)
    }
    fun addElement(drugDetailList: List<DrugInfoRecord>) {
        itemRows.clear()
        itemRows.addAll(drugDetailList)
        Log.d("count: ${itemRows.size}")
        // Publishing a new ArrayList means observers get a copy, and later clear/addAll calls on
        // itemRows do not change a list they already hold.
        _items.value = ArrayList(itemRows)
    }
}
