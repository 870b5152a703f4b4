/*
 * Keeps the app's persistent state in two stores: cached API responses go to the default Realm,
 * and every other value sits in one SharedPreferences file as a string, long or boolean under a
 * Key entry name. The Realm methods open their own instance and close it before returning, and add
 * calls get to find a stored record whose id it can reuse. Preference getters fall back to a
 * default when the preference object is null or the key is absent. Every setter and alarm writer
 * throws RuntimeException when the preference object is null, so MDPContext must be ready before
 * the first write.
 */
package jp.talnetix.mdp.model

import android.content.SharedPreferences

import io.realm.Realm

import jp.talnetix.mdp.model.data.ApiResponseRecord
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

import org.json.JSONArray

object DataManager {

    private const val PREFERENCE_NAME = "mdp_preference_data"

    /**
     * Resolved once, when the object is first used; if MDPContext gives null then, this val stays
     * null for the life of the process.
     */
    private val preference: SharedPreferences? = MDPContext.sharedPreferences(PREFERENCE_NAME)

    /**
     * Upserts a response: a stored record with the same url, header and body gives up its id, so
     * that record is overwritten; otherwise the argument keeps its own id or gets a new one.
     */
    fun add(apiResponse: ApiResponseRecord) {
        Log.d(apiResponse.toString())
        val realm = Realm.getDefaultInstance()
        get(apiResponse).let {
            if (it.id != 0L) {
                apiResponse.id = it.id
            }
        }
        // Still 0 only when nothing matched and the caller gave no id, so createNewId supplies
        // one.
        if (apiResponse.id == 0L) {
            apiResponse.id = apiResponse.createNewId()
        }
        // copyToRealmOrUpdate matches on the primary key, so the id chosen above decides between
        // an insert and an update.
        realm.executeTransaction { db ->
            db.copyToRealmOrUpdate(apiResponse)
        }
        // Each getDefaultInstance must be paired with close, or the Realm stays open on this
        // thread.
        realm.close()
    }

    /**
     * Returns a copy of the first stored record whose url, header and body all equal the
     * argument's, or the argument itself when none matches. The copy stays readable after the
     * Realm is closed.
     */
    fun get(apiResponse: ApiResponseRecord): ApiResponseRecord {
        Log.d(apiResponse.run { "$url $id $header $body" })
        val realm = Realm.getDefaultInstance()
        val stored = realm
            .where(ApiResponseRecord::class.java)
            .equalTo("url", apiResponse.url)
            .equalTo("header", apiResponse.header)
            .equalTo("body", apiResponse.body)
            .findFirst()?.let { realm.copyFromRealm(it) }
        realm.close()
        return stored ?: apiResponse
    }

    /**
     * Loads the whole list, appends the id and writes the list back as one JSON string; an id
     * already present is appended again, since nothing checks for duplicates.
     */
    fun add(alarmId: String) {
        Log.d("alarm: $alarmId")
        val array = JSONArray(getAllAlarmIds().toMutableList().apply { add(alarmId) })
        // apply() returns Unit, so the elvis branch runs only when preference or its editor is
        // null; every setter below uses the same pattern, which turns a missing context into an
        // exception instead of a dropped write.
        preference?.edit()?.also {
            it.putString(Key.AlarmIdList.name, array.toString())
        }?.apply()
            ?: throw RuntimeException("MyContext should be initialized!")
    }

    /**
     * A missing key and a null preference both give an empty array; each stored element must be a
     * String, or the cast throws.
     */
    fun getAllAlarmIds(): Array<String> {
        Log.d()
        val jsonArray = JSONArray(preference?.getString(Key.AlarmIdList.name, "[]") ?: "[]")
        return Array(jsonArray.length()) { jsonArray[it] as String }
    }

    /**
     * Writes an empty JSON array instead of removing the key, so getAllAlarmIds then returns a
     * zero-length array.
     */
    fun deleteAllAlarmIds() {
        Log.d()
        preference?.edit()?.also {
            it.putString(Key.AlarmIdList.name, "[]")
        }?.apply()
            ?: throw RuntimeException("MyContext should be initialized!")
    }

    var deviceToken: String
        get() {
            Log.d()
            return preference?.getString(Key.DeviceToken.name, "") ?: ""
        }
        set(value) {
            Log.d()
            preference?.edit()?.also {
                it.putString(Key.DeviceToken.name, value)
            }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    /**
     * Nullable string properties default to null; assigning null passes null to putString, which
     * removes the key.
     */
    var responseGetAccessToken: String?
        get() {
            Log.d()
            return preference?.getString(Key.ResponseGetAccessToken.name, null)
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.ResponseGetAccessToken.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var accessToken: String
        get() {
            Log.d()
            return preference?.getString(Key.AccessToken.name, "") ?: ""
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.AccessToken.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var keyCode: String
        get() {
            Log.d()
            return preference?.getString(Key.KeyCode.name, "") ?: ""
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.KeyCode.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var pinCode: String
        get() {
            Log.d()
            return preference?.getString(Key.PinCode.name, "") ?: ""
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.PinCode.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    /**
     * 0 comes back both when nothing was stored and when preference is null, so a stored 0 cannot
     * be told apart from an unset id.
     */
    var currentUserId: Long
        get() {
            Log.d()
            return preference?.getLong(Key.CurrentUserId.name, 0) ?: 0
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putLong(Key.CurrentUserId.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var currentPatientId: Long
        get() {
            Log.d()
            return preference?.getLong(Key.CurrentPatientId.name, 0) ?: 0
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putLong(Key.CurrentPatientId.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var currentPatientAlias: String
        get() {
            Log.d()
            return preference?.getString(Key.CurrentPatientAlias.name, "") ?: ""
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.CurrentPatientAlias.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var authorizedKey: String?
        get() {
            Log.d()
            return preference?.getString(Key.AuthorizedKey.name, null)
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.AuthorizedKey.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
            // A non-empty key also clears miniAppPath, after the key itself is written; null or
            // empty leaves the path unchanged.
            if (!value.isNullOrEmpty()) {
                miniAppPath = ""
            }
        }

    var pushPayload: String?
        get() {
            Log.d()
            return preference?.getString(Key.PushPayload.name, null)
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.PushPayload.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var dynamicLink: String?
        get() {
            Log.d()
            return preference?.getString(Key.DynamicLink.name, null)
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.DynamicLink.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var openUrl: String?
        get() {
            Log.d()
            return preference?.getString(Key.OpenUrl.name, null)
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.OpenUrl.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var openUrlPush: String?
        get() {
            Log.d()
            return preference?.getString(Key.OpenUrlPush.name, null)
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.OpenUrlPush.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var photoLibraryLongPress: Boolean
        get() {
            Log.d()
            return preference?.getBoolean(Key.PhotoLibraryLongPress.name, false) ?: false
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putBoolean(Key.PhotoLibraryLongPress.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var locationDescription: Boolean
        get() {
            Log.d()
            return preference?.getBoolean(Key.LocationDescription.name, false) ?: false
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putBoolean(Key.LocationDescription.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var omiServiceReservationAlias: String?
        get() {
            Log.d()
            // Unlike the other nullable getters, a missing key gives an empty string here; null
            // comes back only when preference is null.
            return preference?.getString(Key.OmiServiceReservationAlias.name, "")
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.OmiServiceReservationAlias.name, value) }
                ?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var miniAppPath: String
        get() {
            Log.d()
            return preference?.getString(Key.MiniAppPath.name, "") ?: ""
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.MiniAppPath.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var miniAppVersion: String
        get() {
            Log.d()
            return preference?.getString(Key.MiniAppVersion.name, "") ?: ""
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.MiniAppVersion.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var showingIncomingCall: Boolean
        get() {
            Log.d()
            return preference?.getBoolean(Key.ShowingIncomingCall.name, false) ?: false
        }
        set(value) {
            Log.d()
            preference?.edit()?.also {
                it.putBoolean(Key.ShowingIncomingCall.name, value)
            }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var userAlias: String?
        get() {
            Log.d()
            return preference?.getString(Key.UserAlias.name, null)
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.UserAlias.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var neverDontShowGoogleOAuthScreen: Boolean
        get() {
            Log.d()
            return preference?.getBoolean(Key.NeverDontShowGoogleOAuthScreen.name, false) ?: false
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putBoolean(Key.NeverDontShowGoogleOAuthScreen.name, value) }
                ?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    var patientAlias: String?
        get() {
            Log.d()
            return preference?.getString(Key.PatientAlias.name, null)
        }
        set(value) {
            Log.d()
            preference?.edit()?.also { it.putString(Key.PatientAlias.name, value) }?.apply()
                ?: throw RuntimeException("MyContext should be initialized!")
        }

    /**
     * Entry names, not ordinals, are the preference keys, so renaming an entry orphans its stored
     * value, while reordering entries is harmless.
     */
    enum class Key {
        AccessToken,
        AlarmIdList,
        AuthorizedKey,
        CurrentPatientAlias,
        CurrentPatientId,
        CurrentUserId,
        DeviceToken,
        DynamicLink,
        KeyCode,
        LocationDescription,
        MiniAppPath,
        MiniAppVersion,
        OpenUrl,
        PatientAlias,
        PinCode,
        PhotoLibraryLongPress,
        PushPayload,
        ResponseGetAccessToken,
        OpenUrlPush,
        OmiServiceReservationAlias,
        ShowingIncomingCall,
        UserAlias,
        NeverDontShowGoogleOAuthScreen,
    }
}
