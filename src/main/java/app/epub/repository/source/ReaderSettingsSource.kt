/*
 * Synchronous lookups of fonts, font sizes, size bounds and theme values; lookups by name or by
 * index have nullable results, but the default font does not.
 */
package app.epub.repository.source

import app.epub.model.Font

interface ReaderSettingsSource {
    fun getFonts(): List<Font>
    fun getFontSizes(): List<Int>
    fun getFontByName(name: String): Font?
    fun getDefaultFont(): Font
    fun getFontIndex(): Int
    fun getFontSizeAt(index: Int): Int?
    fun getSizeOptions(): List<Int>
    fun getThemeIndex(): Int
    fun getThemeAt(index: Int): Int?
    fun getMinFontSize(): Int
    fun getMaxFontSize(): Int
}
