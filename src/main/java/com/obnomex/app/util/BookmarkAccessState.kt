/*
 * The outcomes a loader's getAccessState can report for a bookmark.
 */
package com.obnomex.app.util

enum class BookmarkAccessState {
    OPENED,
    REMOVED,
    NOT_DOWNLOADED,
    NO_ACCESS,
}
