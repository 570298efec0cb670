/*
 * Holds the theme selection. The theme list is read once from the ThemeSource when the object is
 * constructed. ThemeLoadTask reads the saved id (-1 if none), falls back to the repository's
 * default theme, and calls setCurrentTheme. That call publishes the theme and stores its id under
 * "spCurrentTheme".
 */
package app.highlights.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.epub.model.Theme
import app.epub.repository.source.ThemeSource

class ThemesViewModel(private val preferences: SharedPreferences,
                      private val themesRepository: ThemeSource
                        ) : ViewModel()
{

    fun getSavedThemeId(): Int
    {
        return preferences.getInt("spCurrentTheme", -1)
    }
    /**
     * Returns repository. Created for [ThemeLoadTask]
     */
    fun getThemesRepository(): ThemeSource
    {
        return themesRepository
    }
    /**
     * Called from [ThemeLoadTask].
     */
    fun setCurrentTheme(theme: Theme)
    {
        this.currentTheme.value = theme
        // Persists only after publishing; apply() writes asynchronously.
        preferences.edit().putInt("spCurrentTheme", theme.id).apply()
    }
    /**
     * Returns current theme.
     */
    fun getCurrentTheme(): LiveData<Theme>?
    {

        return currentTheme
    }
    fun getThemes(): LiveData<List<Theme>>?
    {
        return themes
    }

    /**
     * Declared below the methods, but it is initialized during construction, before any method can
     * run.
     */
    private val currentTheme: MutableLiveData<Theme> = MutableLiveData()

    /**
     * Filled once from getThemes(); later changes in the repository are not reflected here.
     */
    private val themes: MutableLiveData<List<Theme>> = MutableLiveData(themesRepository.getThemes())

}
