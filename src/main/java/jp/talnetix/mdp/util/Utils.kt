/*
 * Reports that a login exists when DataManager holds a non-null, non-empty authorized key.
 */
package jp.talnetix.mdp.util

import jp.talnetix.mdp.model.DataManager

/**
 * このクラスでは、Utility関数を定義する。
 */
object Utils {
    /**
     * ログイン済みかどうか.
     *
     * @return Boolean
     */
    fun isAppAlreadyLogged(): Boolean {
        val appKey = DataManager.authorizedKey
        return !(appKey.isNullOrEmpty())
    }

}
