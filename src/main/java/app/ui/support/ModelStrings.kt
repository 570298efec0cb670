/*
 * Builds one-line debug strings for a page entry and a search result. Each interpolates its
 * properties into a labelled, comma-separated list inside square brackets.
 */
package app.ui.support

import app.epub.model.*
import app.reader.PageInfo
import app.reader.SearchResult

/**
 * The labels are fixed template text printed exactly as written beside each interpolated value.
 * Values such as color, note, isNote and datetime come from the app.epub.model import.
 */
fun PageInfo.highlightToString(): String {
    return "Highlight[bookCode: $leftMargin, code: $topMargin, chapterIndex: $rightMargin, pagePositionInBook: $scaleX, pagePositionInChapter: $scaleY, startIndex: $chapterIndex, endIndex: $pageIndex, startOffset: $startOffset, endOffset: $endOffset, color: $color, text: $text, left: $left, top: $top, note: $note, isNote: $isNote, isOpen: $isOpen, datetime: $datetime, forSearch: $forSearch, style: $style, pageIndex: $selectedIndex, isTemporary: $isTemporary]"
}

fun SearchResult.searchResultToString(): String {
    // Null properties print as the word null. The list ends with a comma and space before the
    // closing bracket.
    return "SearchResult[uniqueIndex: $uniqueIndex, nodeName: $nodeName, startOffset: $startOffset, endOffset: $endOffset, chapterIndex: $chapterIndex, chapterTitle: $chapterTitle, pageIndex: $pageIndex, pagePositionInChapter: $pagePositionInChapter, pagePositionInBook: $pagePositionInBook, numberOfSearched: $numberOfSearched, numberOfSearchedInChapter: $numberOfSearchedInChapter, numberOfPagesInChapter: $numberOfPagesInChapter, numberOfChaptersInBook: $numberOfChaptersInBook, text: $text, ]"
}
