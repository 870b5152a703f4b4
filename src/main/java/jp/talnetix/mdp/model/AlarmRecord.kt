/*
 * Stores one alarm entry in Realm with a primary-key id, alarm id, optional date, message and deep
 * link; createNewId opens its own default Realm to find the next free id.
 */
package jp.talnetix.mdp.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date
import jp.talnetix.mdp.util.Log

open class AlarmRecord : RealmObject() {
    companion object {
        @Ignore
        const val KEY_ID = "id"
        @Ignore
        const val KEY_ALARM_ID = "alarmId"
        @Ignore
        const val KEY_DATE = "date"
    }
    @PrimaryKey var id: Long = 0
    var alarmId = ""
    var date: Date? = null
    var message = ""
    var deepLink = ""

    /**
     * 新規登録のDB保存に使用するIDを作成する
     * @return DBに登録よう新規ID
     */
    fun createNewId(): Long {
        Log.d()
        var newId: Long = 1
        val realm = Realm.getDefaultInstance()
        // Sorting ids in descending order and taking the first row gives the current maximum, so a
        // stored maximum of 7 yields 8, and an empty table leaves newId at 1.
        val rowData = realm.where(AlarmRecord::class.java)
            .sort(KEY_ID, Sort.DESCENDING)
            .findFirst()
        // Realmを閉じる前にIDを読み出す
        if (rowData != null) {
            newId = rowData.id + 1
        }
        realm.close()
        return newId
    }
}
