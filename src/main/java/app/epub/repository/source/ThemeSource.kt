package app.epub.repository.source

import app.epub.model.Theme

/**
 * getThemeById is null for an unknown id; callers fall back to getDefaultTheme.
 */
interface ThemeSource {
    fun getDefaultTheme(): Theme
    fun getThemes(): List<Theme>
    fun getThemeById(id: Int): Theme?
}
