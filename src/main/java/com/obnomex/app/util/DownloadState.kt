/*
 * The download states of an issue, as published by getIssueState.
 */
package com.obnomex.app.util

enum class DownloadState{
    UNDEFINED,
    NO_ACCESS,
    DOWNLOADABLE,
    DOWNLOAD_QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    PARTIAL_DOWNLOADED,
    UPDATE_AVAILABLE,
}
