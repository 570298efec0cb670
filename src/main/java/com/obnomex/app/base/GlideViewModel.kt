package com.obnomex.app.base

import androidx.lifecycle.ViewModel

open class GlideViewModel : ViewModel() {

    /**
     * After clearGlide, cover loading does nothing until setGlide is called again.
     */
    private var currentGlide: com.bumptech.glide.h? = null

    val glide: com.bumptech.glide.h?
        get() = currentGlide

    fun setGlide(glide: com.bumptech.glide.h) {
        currentGlide = glide
    }

    fun clearGlide() {
        currentGlide = null
    }
}
