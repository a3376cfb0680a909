/*
 * Loads images for the Album library with Glide. The AlbumFile overload passes its path to the URL
 * overload, which loads it with an error drawable and a 300 ms cross-fade.
 */
package com.dravozo.aike.widget

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.dravozo.aike.R
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader

class MediaLoader : AlbumLoader {

    override fun load(imageView: ImageView?, albumFile: AlbumFile?) {
        load(imageView, albumFile?.path)
    }

    override fun load(imageView: ImageView?, url: String?) {
        // A null imageView throws here through the !! operator.
        Glide.with(imageView!!.context)
            .load(url).error(R.drawable.bg_img_error)
            .transition(
                DrawableTransitionOptions
                    .with(
                        DrawableCrossFadeFactory.Builder(300)
                            .setCrossFadeEnabled(true).build()
                    )
            ).into(imageView)
    }
}
