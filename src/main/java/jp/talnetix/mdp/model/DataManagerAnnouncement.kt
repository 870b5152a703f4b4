/*
 * Tracks a set of announcement ids in the default Realm: add upserts a record holding only its id,
 * delete removes it if present, and the readers report all ids or whether one id exists. Each call
 * opens and closes its own Realm instance.
 */
package jp.talnetix.mdp.model

import io.realm.Realm
import io.realm.RealmResults

import jp.talnetix.mdp.util.Log

object DataManagerAnnouncement {

    fun addAnnouncement(id: String) {
        Log.d(id)
        val announcement = AnnouncementRecord().apply {
            this.id = id
        }
        val realm = Realm.getDefaultInstance()
        // Adding an id that already exists replaces that row by primary key, so repeats do not
        // create duplicates.
        realm.executeTransaction { db ->
            db.copyToRealmOrUpdate(announcement)
        }
        realm.close()
    }


    fun deleteAnnouncement(id: String) {
        Log.d(id)
        val realm = Realm.getDefaultInstance()
        val data : AnnouncementRecord? = realm
            .where(AnnouncementRecord::class.java)
            .equalTo("id",id)
            .findFirst()
        // An unknown id is a no-op.
        if ( data != null) {
            realm.executeTransaction {
                data.deleteFromRealm()
            }
        }
        realm.close()
    }


    fun getAllAnnouncementId() : List<String> {
        Log.d()
        val realm = Realm.getDefaultInstance()
        val listAnnouncement: RealmResults<AnnouncementRecord> =
            realm.where(AnnouncementRecord::class.java).findAll()
        val list : MutableList<String> = mutableListOf()
        // Ids are copied into a plain list before close, since the managed results cannot be read
        // afterwards.
        listAnnouncement.asIterable().forEach {
            list.add(it.id)
        }
        realm.close()
        return list
    }


    fun getAnnouncementFlag( id: String) : Boolean {
        Log.d( id )
        val realm = Realm.getDefaultInstance()
        val data : AnnouncementRecord? = realm
            .where(AnnouncementRecord::class.java)
            .equalTo("id",id)
            .findFirst()
        realm.close()
        // Only the null check is used after close; no field of the closed managed object is read.
        return data != null
    }


}
