/*
 * Loader contract for bookmark thumbnails. It exposes each issue's download state as LiveData,
 * gives each bookmark's access state, and supports prefetching.
 */
package com.obnomex.app.util

import android.widget.ImageView

import androidx.lifecycle.LiveData

import app.config.Issue

import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark

interface BookmarkThumbnailLoader : LoadingStateSource {

    fun loadThumbnail(bookmark: Bookmark, view: ImageView)

    fun getIssueState(link: Issue): LiveData<DownloadState>

    fun getAccessState(link: Bookmark): BookmarkAccessState

    fun prefetch(bookmark: Bookmark)
}
