/*
 * Persists one string value in Realm, unique by its key.
 */
package jp.talnetix.mdp.model.data

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class StringRecord : RealmObject() {
    @PrimaryKey
    var key = ""

    var value: String? = null
}
