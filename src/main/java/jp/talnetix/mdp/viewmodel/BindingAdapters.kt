/*
 * Data-binding adapter that loads an image from a URL into an ImageView, falling back to a given
 * drawable if loading fails.
 */
package jp.talnetix.mdp.viewmodel

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.squareup.picasso.Picasso
import jp.talnetix.mdp.util.Log

object BindingAdapters {

    /**
     * Both attributes must be set for this adapter to apply.
     */
    @BindingAdapter(value = ["imageUrl", "error"])
    @JvmStatic
    fun loadImage(view: ImageView, url: String, drawable: Drawable) {
        Log.d("url: $url")
        // The 300-by-300 resize gives centerCrop its target size, so the image is cropped to fill
        // that square.
        Picasso.get().load(url)
            .error(drawable)
            .resize(300, 300)
            .centerCrop()
            .into(view)

    }

}
