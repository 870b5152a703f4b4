/*
 * Fixed request codes for permission and camera photo requests.
 */
package jp.talnetix.mdp.util

object RequestCodeConfig {
    const val requestPermission = 4000

    //カメラで写真を撮る
    const val takeMessagePhoto = 3505
}
