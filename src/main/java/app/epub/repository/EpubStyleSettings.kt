/*
 * Builds the reader's style options once, at construction. It makes one Font per FontFamily value
 * and reads integer lists of font sizes and line heights as min/max/step ranges from integer
 * resources. The ReaderSettingsSource overrides then hand out these lists, entries by index, and
 * values taken from fixed positions in them. The lists are filled in property initializers and the
 * init block, so later reads see only the values fixed at that time; only the two step getters
 * re-read resources on each access.
 */
package app.epub.repository

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import app.epub.model.Font
import app.epub.repository.source.ReaderSettingsSource
import delius.klasing.android.R

open class EpubStyleSettings(private val context: Context) : ReaderSettingsSource {
    private val fontFamilies = mutableListOf<Font>()

    private val fontSizes: List<Int> = context.resources.getIntegerRange(
        minId = R.integer.epub_fontSize_min,
        maxId = R.integer.epub_fontSize_max,
        stepId = R.integer.epub_fontSize_step
    )

    private val lineHeights: List<Int> = context.resources.getIntegerRange(
        minId = R.integer.epub_lineHeight_min,
        maxId = R.integer.epub_lineHeight_max,
        stepId = R.integer.epub_lineHeight_step
    )

    init {
        // One Font is added per enum value, in declaration order, and named by the enum's
        // toString(). So getFontByName matches names like "SERIF", and the first entry is
        // BOOK_FONTS with the default typeface.
        FontFamily.values().forEach { family ->
            val fontFamily = when (family) {
                FontFamily.BOOK_FONTS -> context.createStyledTypeface(Typeface.DEFAULT)
                FontFamily.SERIF -> context.createStyledTypeface(Typeface.SERIF)
                FontFamily.SANS_SERIF -> context.createStyledTypeface(Typeface.SANS_SERIF)
                FontFamily.MONOSPACE -> context.createStyledTypeface(Typeface.MONOSPACE)
            }
            val font = Font(
                name = family.toString(),
                typeface = fontFamily
            )
            fontFamilies.add(font)
        }
    }

    private val fontList: List<Font>
        get() = fontFamilies

    override fun getFontByName(name: String): Font? {
        return fontFamilies.firstOrNull() {
            it.name == name
        }
    }

    private val firstFont: Font
        get() = fontFamilies.first()

    private val fontSizeStep: Int
        get() = context.resources.getInteger(R.integer.epub_fontSize_step)

    override fun getFontSizeAt(index: Int): Int? {
        // Out-of-range indexes, negatives included, give null instead of throwing.
        return fontSizes.getOrNull(index)
    }

    private val lineHeightOptions: List<Int>
        get() = lineHeights

    /**
     * Picks the entry a third of the way in. With sizes 12, 14, 16, 18, 20 the index is 5 / 3 = 1,
     * giving 14. An empty range throws IndexOutOfBoundsException.
     */
    private val defaultFontSize: Int
        get() = fontSizes[fontSizes.size / 3]

    override fun getThemeAt(index: Int): Int? {
        return lineHeights.getOrNull(index)
    }

    private val lineHeightStep: Int
        get() {
            return context.resources.getInteger(R.integer.epub_lineHeight_step)
        }
    private val defaultLineHeight: Int
        get() {
            // Takes the middle entry by integer division. With heights 100, 120, 140, 160 the
            // index is 4 / 2 = 2, giving 140.
            return lineHeights[lineHeights.size / 2]
        }

    // The source's reads of the values above
    override fun getFonts() = fontList
    override fun getFontSizes() = fontSizes
    override fun getDefaultFont() = firstFont
    override fun getFontIndex() = fontSizeStep
    override fun getSizeOptions() = lineHeightOptions
    override fun getThemeIndex() = defaultFontSize
    override fun getMinFontSize() = lineHeightStep
    override fun getMaxFontSize() = defaultLineHeight

    // Helper function to create a styled typeface
    private fun Context.createStyledTypeface(typeface: Typeface): Typeface {
        return Typeface.create(typeface, Typeface.NORMAL)
    }

    // Values from min to max (inclusive) in steps, all three read from integer resources
    private fun Resources.getIntegerRange(minId: Int, maxId: Int, stepId: Int): List<Int> {
        val min = getInteger(minId)
        val max = getInteger(maxId)
        val step = getInteger(stepId)
        val values = ArrayList<Int>()
        // Kotlin's step throws IllegalArgumentException for a step of zero or less. A min above
        // max gives an empty list, and max is left out when the steps do not land on it exactly,
        // e.g. 12..19 step 2 gives 12, 14, 16, 18.
        for (value in min..max step step) {
            values.add(value)
        }
        return values
    }

    private enum class FontFamily {
        BOOK_FONTS,
        SERIF,
        SANS_SERIF,
        MONOSPACE
    }
}
