package app.highlights.viewmodel

import app.epub.model.Theme

/**
 * Single runnable task responsible for loading theme.
 */
class ThemeLoadTask(private val owner: ThemesViewModel) : Runnable
{
    /**
     * Loads theme from repository and makes it current
     */
    override fun run()
    {
        // get saved theme or default
        var theme: Theme = owner.getThemesRepository().getThemeById(owner.getSavedThemeId())
            ?: owner.getThemesRepository().getDefaultTheme()

        // Also persists this theme's id, so a fallback default becomes the saved theme.
        owner.setCurrentTheme(theme)
    }

}
