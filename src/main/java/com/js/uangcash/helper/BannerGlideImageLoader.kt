package com.js.uangcash.helper

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.js.uangcash.entity.Home
import com.youth.banner.loader.ImageLoaderInterface

/** Banner pages through Glide: a banner's image, or any image Glide loads (a URL, a resource id). */
open class BannerGlideImageLoader : ImageLoaderInterface<ImageView> {

    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        Glide.with(context).load(if (path is Home.Banners.BannerData) path.images else path).into(imageView)
    }

    override fun createImageView(context: Context): ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
}
