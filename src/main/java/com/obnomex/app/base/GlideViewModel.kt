/*
 * Holds an optional Glide RequestManager set by the owning screen; after clearGlide, glide is null
 * and callers such as loadCover skip loading.
 */
package com.obnomex.app.base

import androidx.lifecycle.ViewModel

open class GlideViewModel : ViewModel() {

    private var currentGlide: com.bumptech.glide.RequestManager? = null

    val glide: com.bumptech.glide.RequestManager?
        get() = currentGlide

    fun setGlide(glide: com.bumptech.glide.RequestManager) {
        currentGlide = glide
    }

    fun clearGlide() {
        currentGlide = null
    }
}
