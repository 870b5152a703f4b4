/*
 * Longest-side pixel targets that set image subsampling for each quality level.
 */
package jp.talnetix.mdp.model

enum class ImageQuality(val raw: Int) {
    PREVIEW(1000),
    HI(2000)
}
