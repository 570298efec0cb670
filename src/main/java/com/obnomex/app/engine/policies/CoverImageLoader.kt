package com.obnomex.app.engine.policies

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.signature.ObjectKey
import com.obnomex.p4p.policies.images.glide.GlideImagePolicy
import delius.klasing.android.R

class CoverImageLoader : GlideImagePolicy() {

    fun loadImage(
            glide: RequestManager,
            path: String?,
            tag: Any,
            target: ImageView,
            error: Int = R.drawable.tmp_cover,
    ): ViewTarget<ImageView, Drawable>? {
        // A null path starts no request and returns null. A new tag value gives a new cache key,
        // so the image is fetched again.
        return path?.let {
            // The same drawable serves as placeholder and error image, R.drawable.tmp_cover unless
            // another is given.
            glide
                    .load(it)
                    .signature(ObjectKey(tag))
                    .diskCacheStrategy(if (path.startsWith("pdf://")) DiskCacheStrategy.NONE else DiskCacheStrategy.ALL)
                    .placeholder(error)
                    .error(error)
                    .into(target)
        }
    }

}
