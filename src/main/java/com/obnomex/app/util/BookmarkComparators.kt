/*
 * Bookmark orderings: ascending by issue title with null titles first, descending by position
 * because b and a are swapped, and ascending by date.
 */
package com.obnomex.app.util

import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark

import java.util.Comparator

val titleComparator = compareBy { it: Bookmark -> it.issue?.title }
val positionComparator = Comparator { a: Bookmark, b: Bookmark -> compareValues(b.position, a.position) }
val dateComparator = compareBy { it: Bookmark -> it.date }
