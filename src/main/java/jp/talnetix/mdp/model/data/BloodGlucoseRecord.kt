/*
 * Defines a blood glucose measurement record that Realm stores as a row, with one column per
 * mutable property and the primary key on id. The companion's string constants repeat the property
 * names so that queries can name columns, as createNewId does with KEY_ID. createNewId works out
 * the next primary key from the table's current largest id. copyFrom copies one record's values
 * onto another field by field.
 */
package jp.talnetix.mdp.model.data

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date
import jp.talnetix.mdp.util.Log

/**
 * 血糖測定記録をデータベースに格納するためのクラス。
 *
 */

open class BloodGlucoseRecord : RealmObject()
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

    /** 血糖値の変数。 */
    var bloodSugarLevel: Int = 0

    /** 測定データの順番の変数。 */
    var sequenceNumber: Int = 0

    /** 測定タイミング値の変数。 */
    var measuredTimingValue: Int = 0

    /** 食事タイミング値の変数。 */
    var mealTimingValue: Int = 0

    // endregion

    // region コンストラクタ

    /**
     * Realm.io がクラスを認識するためには引数の無い(空の)コンストラクタが必要。
     */
    init
    {
        // Records built through the no-argument constructor, including those Realm creates when
        // reading rows, start with the manual acquisition method until a caller or copyFrom sets
        // another.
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

        // Uses the default Realm configuration, so Realm must be initialised before this is
        // called; the result does not depend on this record's own fields.
        val realm = Realm.getDefaultInstance()

        // Sorting by id descending and taking the first row yields the record with the largest id,
        // or null when the table has no rows.
        val last = realm.where(BloodGlucoseRecord::class.java).sort(KEY_ID, Sort.DESCENDING).findFirst()

        realm.close()

        // If the largest stored id is 41 the result is 42; an empty table gives 1, so ids start at
        // 1.
        return if (last != null) last.id + 1L else 1L
    }

    /**
     * 指定された血糖測定レコードの内容をこのレコードにコピーする。
     */
    fun copyFrom(record: BloodGlucoseRecord) : Unit
    {
        Log.d()

        // The primary key is copied as well, so the target carries the source's id instead of a
        // fresh one from createNewId.
        this.id = record.id
        this.idOnServer = record.idOnServer
        this.measuredDate = record.measuredDate
        this.createdDate = record.createdDate
        this.updatedDate = record.updatedDate
        // The acquisition method overwrites the manual default set by the init block.
        this.method = record.method
        this.deviceId = record.deviceId
        this.serialCode = record.serialCode
        this.patientAlias = record.patientAlias
        this.recordAlias = record.recordAlias
        this.bloodSugarLevel = record.bloodSugarLevel
        this.sequenceNumber = record.sequenceNumber
        this.measuredTimingValue = record.measuredTimingValue
        // All fourteen persisted properties are assigned; a property added to the class must also
        // be added here or it keeps its default value.
        this.mealTimingValue = record.mealTimingValue
    }

    // endregion

    // region コンパニオン オブジェクト

    companion object
    {
        // region 定数定義

        /** 測定日時項目のキー。 */
        @Ignore
        const val KEY_MEASURE_DATE = "measuredDate"

        /** 血糖値項目のキー。 */
        @Ignore
        const val KEY_LEVEL = "bloodSugarLevel"

        /** 測定エラーのリミット (High) */
        const val LIMIT_BLOOD_SUGAR_HIGH = 100000

        /** 測定エラーのリミット (Low) */
        const val LIMIT_BLOOD_SUGAR_LOW = 100001

        /** 主キー ID項目のキー。 */
        @Ignore
        const val KEY_ID = "id"

        /** サーバーID項目のキー。 */
        @Ignore
        const val KEY_ID_ON_SERVER = "idOnServer"

        /** 生成日時項目のキー。 */
        @Ignore
        const val KEY_CREATED_DATE = "createdDate"

        /** 更新日時項目のキー。 */
        @Ignore
        const val KEY_UPDATED_DATE = "updatedDate"

        /** デバイス ID 項目のキー。 */
        @Ignore
        const val KEY_DEVICE_ID = "deviceId"

        /** 測定データ取得方法項目のキー。 */
        @Ignore
        const val KEY_METHOD = "method"

        /** デバイスシリアルコード項目のキー。 */
        @Ignore
        const val KEY_SERIAL_CODE = "serialCode"

        /** 患者機器の ID 項目のキー。 */
        @Ignore
        const val KEY_PATIENT_ALIAS = "patientAlias"

        /** 測定データの ID 項目のキー。 */
        @Ignore
        const val KEY_RECORD_ALIAS = "recordAlias"

        /** 測定順番項目のキー。 */
        @Ignore
        const val KEY_SEQUENCE_NUMBER = "sequenceNumber"

        /** 食事タイミング項目のキー。 */
        @Ignore
        const val KEY_MEAL_TIMING = "mealTimingValue"

        /** 測定タイミング項目のキー。 */
        @Ignore
        const val KEY_MEASURE_TIMING = "measuredTimingValue"

        // endregion

    }

    // endregion

}
