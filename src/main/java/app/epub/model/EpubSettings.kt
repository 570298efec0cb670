/*
 * Holds the EPUB reader's switches, limits, ratios and font unit. fromResources fills every value
 * from app resources except the paging mode and page transition, which start as scan paging and
 * slide turning and can be changed later. As a data class, two settings are equal only when every
 * constructor field matches, the two modes included, and copy() changes single values.
 */
package app.epub.model

import android.content.res.Resources
import android.util.TypedValue
import app.reader.PageTurnMode
import app.reader.PagingMode
import delius.klasing.android.R

/**
 * Only pagingMode and pageTransition are var, so changing them on a shared instance is seen by
 * everyone who holds it; the vals can only be changed through copy().
 */
data class EpubSettings(
    val useSoftwareLayer: Boolean,
    val fingerTractionForSlide: Boolean,
    val autoStartScan: Boolean,
    val systemSelectionEnabled: Boolean,
    val keepBackgroundColor: Boolean,
    val customDrawHighlight: Boolean,
    val customDrawCaret: Boolean,
    val adjustContentWidth: Boolean,
    val swipeEnabled: Boolean,
    val doublePagedForLandscape: Boolean,
    val drawingHighlightOnFront: Boolean,
    val fullSearch: Boolean,
    val rawTextRequired: Boolean,
    val navigationAreaEnabled: Boolean,
    val globalOffset: Boolean,
    val extractText: Boolean,
    val isTTSEnabled: Boolean,
    val isScrollMode: Boolean,
    val isGlobalPagination: Boolean,
    val maxSizeForBackground: Int,
    val horizontalGapRatio: Double,
    val verticalGapRatio: Double,
    val delayFactor: Double,
    val fontUnit: String,
    var pagingMode: PagingMode = PagingMode.PAGING_SCAN,
    var pageTransition: PageTurnMode = PageTurnMode.Slide,
) {
    companion object {
        /**
         * Reads each value from the resource of the matching name. A missing resource makes the
         * Resources getter throw rather than fall back to a default. pagingMode and pageTransition
         * keep their constructor defaults.
         */
        fun fromResources(resources: Resources) = EpubSettings(
            useSoftwareLayer = resources.getBoolean(R.bool.epub_useSoftwareLayer),
            fingerTractionForSlide = resources.getBoolean(R.bool.epub_fingerTractionForSlide),
            autoStartScan = resources.getBoolean(R.bool.epub_autoStartScan),
            systemSelectionEnabled = resources.getBoolean(R.bool.epub_systemSelectionEnabled),
            keepBackgroundColor = resources.getBoolean(R.bool.epub_keepBackgroundColor),
            customDrawHighlight = resources.getBoolean(R.bool.epub_customDrawHighlight),
            customDrawCaret = resources.getBoolean(R.bool.epub_customDrawCaret),
            adjustContentWidth = resources.getBoolean(R.bool.epub_adjustContentWidth),
            swipeEnabled = resources.getBoolean(R.bool.epub_swipeEnabled),
            doublePagedForLandscape = resources.getBoolean(R.bool.epub_doublePagedForLandscape),
            drawingHighlightOnFront = resources.getBoolean(R.bool.epub_drawingHighlightOnFront),
            fullSearch = resources.getBoolean(R.bool.epub_fullSearch),
            rawTextRequired = resources.getBoolean(R.bool.epub_rawTextRequired),
            navigationAreaEnabled = resources.getBoolean(R.bool.epub_navigationAreaEnabled),
            globalOffset = resources.getBoolean(R.bool.epub_globalOffset),
            extractText = resources.getBoolean(R.bool.epub_extractText),
            isTTSEnabled = resources.getBoolean(R.bool.epub_isTTSEnabled),
            isScrollMode = resources.getBoolean(R.bool.epub_isScrollMode),
            isGlobalPagination = resources.getBoolean(R.bool.epub_isGlobalPagination),
            maxSizeForBackground = resources.getInteger(R.integer.epub_maxSizeForBackground),
            horizontalGapRatio = resources.readDimension(R.dimen.epub_horizontalGapRatio),
            verticalGapRatio = resources.readDimension(R.dimen.epub_verticalGapRatio),
            delayFactor = resources.readDimension(R.dimen.epub_delayFactor),
            fontUnit = resources.getString(R.string.epub_fontUnit)
        )

        /**
         * Reads a resource as a Double through a TypedValue instead of getDimension, so the stored
         * float comes back as written, with no density or unit scaling; the two gap ratios and the
         * delay factor use it.
         */
        private fun Resources.readDimension(id: Int): Double {
            return TypedValue().also {
                // Passing true resolves references, so an alias to another resource yields the
                // final value, not the reference.
                getValue(id, it, true)
            }.float.toDouble()
        }
    }
}
