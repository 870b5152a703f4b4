/*
 * Realm record whose stored id marks an announcement as already read.
 */
package jp.talnetix.mdp.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * お知らせを既読した事がわかるためのレコード
 */
open class AnnouncementRecord : RealmObject() {
    @PrimaryKey var id: String = ""
}
