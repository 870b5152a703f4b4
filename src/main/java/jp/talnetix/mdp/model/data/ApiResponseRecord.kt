/*
 * Realm record of an API call, keyed by a numeric id. It keeps the url, header, body and response
 * as strings, and flattens header and body from JSON objects into sorted, comma-joined text.
 */
package jp.talnetix.mdp.model.data

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import jp.talnetix.mdp.util.Log

import org.json.JSONObject

open class ApiResponseRecord : RealmObject() {
    @PrimaryKey
    var id: Long = 0

    var url: String = ""
    var header: String = ""
    var body: String = ""
    var response: String = ""

    companion object {
        @Ignore
        const val KEY_ID = "id"
        @Ignore
        const val KEY_URL = "url"
        @Ignore
        const val KEY_HEADER = "header"
        @Ignore
        const val KEY_BODY = "body"
        @Ignore
        const val KEY_RESPONSE = "response"
    }

    /**
     * Returns one above the highest stored id, or 1 when there is none: stored ids 3 and 7 give 8.
     * It reads the default Realm and ignores this object's own fields.
     */
    fun createNewId(): Long {
        Log.d()
        val realm = Realm.getDefaultInstance()
        // The id is read before close, since a managed object cannot be read after it.
        val last = realm.where(ApiResponseRecord::class.java)
            .sort(KEY_ID, Sort.DESCENDING)
            .findFirst()?.id
        realm.close()
        return if (last != null) last + 1 else 1
    }

    /**
     * Each entry becomes "key : value", and the list is sorted before joining, so the result does
     * not depend on key order: {b:2, a:1} gives "a : 1,b : 2".
     */
    fun setHeader(header: JSONObject) {
        Log.d(header.toString())
        val list = mutableListOf<String>()
        for (key in header.keys()) {
            list.add("$key : ${header.getString(key)}")
        }
        this.header = list.sorted().joinToString(separator = ",")
    }

    /**
     * Flattens the JSON the same way as setHeader but stores the result in body.
     */
    fun setBody(body: JSONObject) {
        Log.d(body.toString())
        val list = mutableListOf<String>()
        for (key in body.keys()) {
            list.add("$key : ${body.getString(key)}")
        }
        this.body = list.sorted().joinToString(separator = ",")
    }
}
