/*
 * Keeps the drug records of one prescription detail screen and publishes copies of them through
 * items. A tap emits the record's id as a one-shot event and then flips that record's effect
 * visibility in place.
 */
package jp.talnetix.mdp.medicalbook.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged

import jp.talnetix.mdp.model.data.DrugInfoRecord
import jp.talnetix.mdp.util.Event
import jp.talnetix.mdp.util.Log

class MedicalDetailPrescriptionViewModel: ViewModel() {
    private val itemRows = mutableListOf<DrugInfoRecord>()
    private val _items = MutableLiveData(emptyList<DrugInfoRecord>())
    val items: LiveData<List<DrugInfoRecord>> = _items.distinctUntilChanged()
    val onTransit = MutableLiveData<Event<Long>>()
    fun onClickItem(item: DrugInfoRecord) {
        Log.d()
        Log.d("${item.id} isHiddenEffect: ${item.isHiddenEffect}")
        // The event is set before isHiddenEffect changes, so observers that setValue notifies at
        // once still see the old flag.
        onTransit.value = Event(item.id)
        // Toggle the effect visibility; items without effects always stay hidden
        item.isHiddenEffect = item.isHiddenEffect.run {
            (!this) or (item.effect.size == 0)
        }
    }
    fun addElement(drugDetailList: List<DrugInfoRecord>) {
        itemRows.clear()
        itemRows.addAll(drugDetailList)
        Log.d("count: ${itemRows.size}")
        _items.value = ArrayList(itemRows)
    }
}
