/*
 * Gives one shared image engine that the picture selector and the app's adapters both get through
 * createGlideEngine. Each ImageEngine load is the same plain Glide load into the view; only
 * loadCircleImage adds a circle crop.
 */
package com.melrirex.base.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * Loads images with Glide, for the picture selector and for the app's own lists.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private val instance = GlideEngine()

        fun createGlideEngine(): GlideEngine = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        // Glide.with binds the request to the context's lifecycle, so an activity context stops
        // the load when that activity is destroyed.
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    fun loadCircleImage(context: Context, url: String?, imageView: ImageView, placeholder: Int) {
        // The placeholder also serves as the error image, so a null or failed url leaves the
        // placeholder shown.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
            .into(imageView)
    }
}
