package app.epub.repository.source

import app.epub.model.Theme

/**
 * getThemeById is declared non-null, so an unmatched id must still yield a Theme.
 */
interface ThemeSource {
    fun getDefaultTheme(): Theme
    fun getThemes(): List<Theme>
    fun getThemeById(id: Int): Theme
}
