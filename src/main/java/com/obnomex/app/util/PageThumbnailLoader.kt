/*
 * Loader contract for PageInfo3 items: thumbnails loaded into image views, access checks and
 * prefetching.
 */
package com.obnomex.app.util

import android.widget.ImageView

import app.reader.PageInfo3

interface PageThumbnailLoader : LoadingStateSource{
    fun loadThumbnail(pageInfo: PageInfo3, view: ImageView)
    fun getAccessState(pageInfo: PageInfo3): BookmarkAccessState
    fun prefetch(pageInfo: PageInfo3)
}
