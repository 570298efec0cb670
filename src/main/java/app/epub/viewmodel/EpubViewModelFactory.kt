package app.epub.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import app.epub.repository.EpubRepositoryImpl
import app.epub.repository.EpubStyleSettings
import app.epub.repository.LocalEpubBookmarksRepository
import app.epub.repository.LocalEpubHighlightsRepository
import app.epub.repository.ThemeRepository
import app.epub.repository.source.AnnotationSource
import app.epub.repository.source.EpubBookSource
import app.epub.repository.source.EpubRepository
import app.epub.repository.source.ReaderSettingsSource
import app.epub.repository.source.ThemeSource
import app.highlights.viewmodel.BookmarksViewModel
import app.highlights.viewmodel.HighlightsViewModel
import app.highlights.viewmodel.IndexViewModel
import app.highlights.viewmodel.ReaderSettingsViewModel
import app.highlights.viewmodel.SearchViewModel
import app.highlights.viewmodel.ThemesViewModel
import delius.klasing.android.R

/**
 * Factory class for creating the reader's ViewModels with their preferences and repositories.
 * @param application    The host application, used to create the default preferences and repositories
 * @param owner          Registry for state that should be saved and restored across Activity lifecycles
 * @param defaultArgs    Not passed on; the factory always starts without default arguments
 */
class EpubViewModelFactory(
    application: Application,
    owner: SavedStateRegistryOwner,

    private val preferences: SharedPreferences = application.getSharedPreferences(
        application.getString(R.string.epub_preferences_key),
        Context.MODE_PRIVATE
    ),
    private val themesRepository: ThemeSource = ThemeRepository(application),
    private val fontsRepository: ReaderSettingsSource = EpubStyleSettings(application),
    private val bookmarksRepository: EpubBookSource = LocalEpubBookmarksRepository(application),
    private val highlightsRepository: AnnotationSource = LocalEpubHighlightsRepository(application),
    private val pagingRepository: EpubRepository = EpubRepositoryImpl(application),
    defaultArgs: Bundle? = null,

    ) : AbstractSavedStateViewModelFactory(owner, null) {
    /**
     * Creates a new ViewModel with a SavedStateHandle
     * @param key          The key used to uniquely identify the ViewModel
     * @param modelClass   The modelClass of the ViewModel
     * @param handle       The SavedStateHandle handed to the ViewModel
     */
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ) = when {
        // Order matters: the first class that modelClass can accept wins. A request for plain
        // ViewModel would therefore get a ThemesViewModel.
        modelClass.isAssignableFrom(ThemesViewModel::class.java) -> {
            // Every ViewModel built by this factory shares the same preferences and repository
            // instances held by the factory.
            ThemesViewModel(
                preferences = preferences,
                themesRepository = themesRepository
            )
        }
        modelClass.isAssignableFrom(ReaderSettingsViewModel::class.java) -> {
            ReaderSettingsViewModel(
                preferences = preferences,
                fontsRepository = fontsRepository
            )
        }
        // Only the bookmarks, highlights and index models get the SavedStateHandle. The others
        // keep no saved state.
        modelClass.isAssignableFrom(BookmarksViewModel::class.java) -> {
            BookmarksViewModel(
                bookmarksRepository = bookmarksRepository,
                savedStateHandle = handle
            )
        }
        // SearchViewModel takes no dependencies.
        modelClass.isAssignableFrom(SearchViewModel::class.java) -> {
            SearchViewModel()
        }
        modelClass.isAssignableFrom(HighlightsViewModel::class.java) -> {
            HighlightsViewModel(
                repository = highlightsRepository,
                savedStateHandle = handle
            )
        }
        // The index model reads the same preferences as the theme and reader-settings models, so a
        // write by one is visible to the others.
        modelClass.isAssignableFrom(IndexViewModel::class.java) -> {
            IndexViewModel(
                sharedPreferences = preferences,
                pagingRepository = pagingRepository,
                savedState = handle
            )
        }
        else -> throw IllegalArgumentException("Unknown ViewModel Class")
    } as T
}
