/*
 * Loader contract for PageInfo items: thumbnails loaded into image views, access checks and
 * prefetching.
 */
package com.obnomex.app.util

import android.widget.ImageView

import app.reader.PageInfo

interface ItemImageLoader : LoadingStateSource{
    fun loadThumbnail(pageInfo: PageInfo, view: ImageView)
    fun getAccessState(pageInfo: PageInfo): BookmarkAccessState
    fun prefetch(pageInfo: PageInfo)
}
