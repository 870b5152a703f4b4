package jp.talnetix.mdp.model.data

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date
import jp.talnetix.mdp.util.Log

/**
 * Stores one blood pressure measurement. Unlike the other numeric fields, ihb is nullable, so a
 * record may hold no irregular-heartbeat value at all.
 */
open class BloodPressureRecord : RealmObject()
{
    // region メンバー変数

    /**
     * メンバー変数の一部がパーシストされるため、getter および setter では Realm オブジェクトにアクセスする。
     */

    /** 主キーとなるレコードIDの変数。 */
    @PrimaryKey
    var id: Long = 0

    /** サーバーが採番したレコードIDの変数。 */
    var idOnServer: Long = 0

    /** 測定日時の変数。 */
    var measuredDate: Date? = null

    /** 最高血圧値の変数。 */
    var pressureHigh: Int = 0

    /** 最低血圧値の変数。 */
    var pressureLow: Int = 0

    /** 脈拍値の変数。 */
    var heartRate: Int = 0

    /** データ更新日時の変数。 */
    var updatedDate: Date? = null

    /** データ作成日時の変数。 */
    var createdDate: Date? = null

    /** デバイス ID の変数。 */
    var deviceId: String? = null

    /** 測定データ取得方法の種類の変数。 */
    var method: Int = MeasurementMethod.Manual.rawValue

    /** デバイスのシリアルコードの変数。 */
    var serialCode: String? = null

    /** 患者番号の変数。 */
    var patientAlias: String? = null

    /** 測定データの参照番号の変数。 */
    var recordAlias: String? = null

    /** 不整脈の有無を保存する変数。 */
    var ihb: Int? = null

    // endregion

    // region コンストラクタ

    /**
     * Realm.io がクラスを認識するためには引数の無い(空の)コンストラクタが必要。
     */
    init
    {
        // A new record starts as Manual, matching the property initializer.
        this.method = MeasurementMethod.Manual.rawValue
    }

    // endregion

    // region 公開関数

    /** 新たな ID を生成する。
     *
     * @return 生成された ID。
     *
     */
    fun createNewId() : Long
    {
        Log.d()

        // The instance from getDefaultInstance is closed before the method returns.
        val realm = Realm.getDefaultInstance()

        // The descending sort puts the largest id first, so the result does not depend on
        // insertion order or on this record's fields.
        val last = realm.where(BloodPressureRecord::class.java).sort(KEY_ID, Sort.DESCENDING).findFirst()

        realm.close()

        // With no rows the first id is 1. Otherwise it is one past the largest, e.g. 7 gives 8.
        return if (last != null) last.id + 1L else 1L
    }

    // endregion

    // region コンパニオン オブジェクト

    companion object
    {
        // region 定数定義

        /** 主キー ID項目のキー。 */
        @Ignore
        const val KEY_ID = "id"

        /** サーバーID項目のキー。 */
        @Ignore
        const val KEY_ID_ON_SERVER = "idOnServer"

        /** 測定日時項目のキー。 */
        @Ignore
        const val KEY_MEASURE_DATE = "measuredDate"

        /** 生成日時項目のキー。 */
        @Ignore
        const val KEY_CREATED_DATE = "createdDate"

        /** 更新日時項目のキー。 */
        @Ignore
        const val KEY_UPDATED_DATE = "updatedDate"

        /** 最高血圧値項目のキー。 */
        @Ignore
        const val KEY_HIGH = "pressureHigh"

        /** 最低血圧値項目のキー。 */
        @Ignore
        const val KEY_LOW = "pressureLow"

        /** 脈拍値項目のキー。 */
        @Ignore
        const val KEY_RATE = "heartRate"

        /** 測定データ取得方法項目のキー。 */
        @Ignore
        const val KEY_METHOD = "method"

        /** 患者機器の ID 項目のキー。 */
        @Ignore
        const val KEY_PATIENT_ALIAS = "patientAlias"

        /** 測定データの ID 項目のキー。 */
        @Ignore
        const val KEY_RECORD_ALIAS = "recordAlias"

        /** 不整脈の有無項目のキー。 */
        @Ignore
        const val KEY_IHB = "ihb"

        // endregion

    }

    // endregion

}
