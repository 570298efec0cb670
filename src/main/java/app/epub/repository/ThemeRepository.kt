/*
 * Loads reader colour themes once from four array resources into a list that keeps the order of
 * DEFAULT_THEME_ARRAYS. The full list, the default and lookups by id all read that same list.
 */
package app.epub.repository

import android.content.Context
import app.epub.model.Theme
import app.epub.repository.source.ThemeSource
import delius.klasing.android.R

open class ThemeRepository(private val context: Context) : ThemeSource {
    private val themes: MutableList<Theme> = mutableListOf()

    init {
        DEFAULT_THEME_ARRAYS.forEach { arrayId ->
            val typedArray = context.resources.obtainTypedArray(arrayId)
            try {
                val callback = typedArray.getInteger(0, -1)
                val name = typedArray.getString(1)
                val foreground = typedArray.getColor(2, -1)
                val background = typedArray.getColor(3, -1)
                val selection = typedArray.getColor(4, -1)
                // A missing name makes name!! throw. The catch then drops that one theme, and
                // loading goes on with the next array.
                val theme = Theme(
                    id = callback,
                    name = name!!,
                    textColor = foreground,
                    backgroundColor = background,
                    selectionColor = selection
                )
                themes.add(theme)
            } catch (e: Throwable) {
                // malformed theme arrays are skipped
            }
            // Runs after both success and a caught failure, so each TypedArray is recycled once.
            typedArray.recycle()
        }
    }

    /**
     * Throws NoSuchElementException if no array parsed. Otherwise it is the first parsed theme,
     * which is theme_dark when that one loads.
     */
    private val firstTheme: Theme
        get() = themes.first()

    override fun getThemes(): List<Theme> = themes

    override fun getDefaultTheme(): Theme = firstTheme

    override fun getThemeById(themeId: Int): Theme? {
        // When ids are duplicated, the earliest theme in the list wins.
        return themes.firstOrNull() { it.id == themeId }
    }

    companion object {
        private val DEFAULT_THEME_ARRAYS = arrayListOf<Int>(
            R.array.theme_dark,
            R.array.theme_brown,
            R.array.theme_white,
            R.array.theme_black
        )
    }
}
