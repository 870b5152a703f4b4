/*
 * Maps screen target types to brand colours and tints drawable resources with them. primaryColor
 * parses the matching PrimaryColor hex string, first resolving APP through AppType.current() to
 * the KFT or MDP entry. setPrimaryColor passes that colour to setColor, which loads the drawable
 * and applies the tint.
 */
package jp.talnetix.mdp.model

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import jp.talnetix.mdp.util.AppType
import jp.talnetix.mdp.util.Log
import jp.talnetix.mdp.util.MDPContext

object ColorSetting {

    /**
     * アプリプライマリカラー
     */
    enum class PrimaryColor(val value: String) {
        /**
         * Color.parseColor turns each #RRGGBB value into an opaque ARGB int, so MDP's #578BCC
         * becomes 0xFF578BCC.
         */
        KFT("#C92859"),
        MDP("#578BCC"),
        OKP("#183EC4"),
        PCP("#468CD2"),
        SKP("#EC853C"),
        KCP("#00B1A4"),
    }

    /**
     * 各OKPのカラー設定をする
     * @param type OKP画面のタイプ
     * @return カラー
     */
    fun primaryColor(type: TargetType): Int {
        Log.d("type: $type")
        return when (type) {
            TargetType.APP ->
                when (AppType.current()) {
                    AppType.KFT -> primaryColor(TargetType.KFT)
                    AppType.MDP -> primaryColor(TargetType.MDP)
                }
            TargetType.SKP -> Color.parseColor(PrimaryColor.SKP.value)
            TargetType.PCP -> Color.parseColor(PrimaryColor.PCP.value)
            TargetType.OKP -> Color.parseColor(PrimaryColor.OKP.value)
            TargetType.KFT -> Color.parseColor(PrimaryColor.KFT.value)
            TargetType.MDP -> Color.parseColor(PrimaryColor.MDP.value)
            TargetType.KCP -> Color.parseColor(PrimaryColor.KCP.value)
        }
    }

    /**
     * リソースをカラーに置き換え
     * @param type OKP画面のタイプ
     * @param image イメージ
     * @return 画像
     */
    fun setPrimaryColor(type: TargetType, image: Int): Drawable {
        Log.d("type: $type, image: $image")
        return setColor(primaryColor(type), image)
    }

    /**
     * リソースをカラーに置き換え
     * @param color 置き換えるカラー
     * @param image イメージ
     * @return 画像
     */
    fun setColor(color: Int, image: Int): Drawable {
        Log.d("color: $color, image: $image")
        // MDPContext.context must be set before this call, or the !! throws NullPointerException;
        // an unknown resource id makes getDrawable throw.
        val context = MDPContext.context!!
        return context.getDrawable(image)!!.apply {
            setTint(color)
            // SRC_IN keeps the image's alpha shape and replaces its colours with the tint, so
            // every opaque pixel takes the given colour.
            setTintMode(PorterDuff.Mode.SRC_IN)
        }
    }
}
