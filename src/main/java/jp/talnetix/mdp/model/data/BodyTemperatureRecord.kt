package jp.talnetix.mdp.model.data

import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date
import jp.talnetix.mdp.util.Log

/**
 * 体温測定記録をデータベースに格納するためのクラス。
 */

open class BodyTemperatureRecord : RealmObject()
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

    /** 体温の変数。 */
    var bodyTemperature: Double = 0.0

    // endregion

    // region コンストラクタ

    /**
     * Realm.io がクラスを認識するためには引数の無い(空の)コンストラクタが必要。
     */
    init
    {
        // A new record starts as Manual, the same value the property initializer gives.
        // bodyTemperature stays at 0.0 until set.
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

        // Each getDefaultInstance call is matched by the close below.
        val realm = Realm.getDefaultInstance()

        // The descending sort on id puts the largest id first. This record's own values do not
        // affect the result.
        val last = realm.where(BodyTemperatureRecord::class.java).sort(KEY_ID, Sort.DESCENDING).findFirst()

        realm.close()

        // An empty table gives 1, so ids start at 1. Otherwise the result is one past the largest,
        // e.g. 99 gives 100.
        return if (last != null) last.id + 1L else 1L
    }

    // endregion

    // region コンパニオン オブジェクト

    companion object
    {
        // region 定数定義

        /** 測定日時項目のキー。 */
        @Ignore
        const val KEY_MEASURE_DATE = "measuredDate"

        /** 体温項目のキー。 */
        @Ignore
        const val KEY_TEMPERATURE = "bodyTemperature"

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

        /** 測定データ取得方法項目のキー。 */
        @Ignore
        const val KEY_METHOD = "method"

        /** 患者機器の ID 項目のキー。 */
        @Ignore
        const val KEY_PATIENT_ALIAS = "patientAlias"

        /** 測定データの ID 項目のキー。 */
        @Ignore
        const val KEY_RECORD_ALIAS = "recordAlias"

        // endregion

    }

    // endregion

}
