@file:JvmName("HighlightRecord")

package app.epub.model

import app.reader.PageInfo

// The note record of a highlight as the lists read it from any PageInfo: a highlight read from the
// database (LocalHighlight) has one; a range the reader has just selected has none yet.

/** The user's note on the highlight, if any. */
val PageInfo.note: String?
    get() = (this as? LocalHighlight)?.note

/** Whether the highlight is marked as a note (the reader draws the note icon then). */
val PageInfo.isNote: Boolean
    get() = (this as? LocalHighlight)?.isNote ?: hasBitmap

/** Whether there is note text to show. */
val PageInfo.hasNote: Boolean
    get() = !note.isNullOrBlank()

/** When the highlight was saved ("yyyy-MM-dd HH:mm:ss"), if known. */
val PageInfo.datetime: String?
    get() = (this as? LocalHighlight)?.datetime

/** The highlighted words: the text the reader took for the range. */
val PageInfo.title: String?
    get() = text ?: decodedText

// The other columns of the record; a range the reader has just selected has its own colour (style)
// and none of the rest yet.

/** The highlight colour (ARGB). */
val PageInfo.color: Int
    get() = (this as? LocalHighlight)?.color ?: style

/** The position on the page recorded with the highlight (0 when none was). */
val PageInfo.left: Int
    get() = (this as? LocalHighlight)?.left ?: 0

val PageInfo.top: Int
    get() = (this as? LocalHighlight)?.top ?: 0

/** Whether the note of the highlight is shown open. */
val PageInfo.isOpen: Boolean
    get() = (this as? LocalHighlight)?.isOpen ?: false

/** Whether the highlight marks a search hit rather than the user's own highlight. */
val PageInfo.forSearch: Boolean
    get() = (this as? LocalHighlight)?.forSearch ?: false

/** Whether the highlight is only shown for now and not kept. */
val PageInfo.isTemporary: Boolean
    get() = (this as? LocalHighlight)?.isTemporary ?: false
