package jp.talnetix.mdp.extension

import androidx.camera.core.AspectRatio
import androidx.camera.video.Quality

/**
 * SD records in 4:3, the other qualities in 16:9.
 */
fun Quality.getAspectRatio(quality: Quality): Int =
    if (quality == Quality.SD) AspectRatio.RATIO_4_3 else AspectRatio.RATIO_16_9

/**
 * The ConstraintLayout dimensionRatio of the quality: the long side follows the orientation.
 */
fun Quality.getAspectRatioString(quality: Quality, portrait: Boolean): String {
    val ratio = if (quality == Quality.SD) "4:3" else "16:9"
    return if (portrait) "V,${ratio.split(":").reversed().joinToString(":")}" else "H,$ratio"
}
